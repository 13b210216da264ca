/*
 * Shows the number of shopping list items on an indicator view, taking the view and context from
 * the base class.
 */
package de.gu.core.indicator;

import android.content.Context;

import de.gu.core.model.ShoppingListItem;
import de.gu.core.view.IndicatorView;

public class ShoppingListIndicatorCallable extends IndicatorCallable {

    public ShoppingListIndicatorCallable() {
        super();
    }

    public ShoppingListIndicatorCallable(IndicatorView indicatorView, Context context) {
        super(indicatorView, context);
    }

    @Override
    public void run() {
        final long number = ShoppingListItem.count(getContext());
        // A count of zero leaves the indicator text empty instead of showing "0".
        getIndicatorView().setText(number == 0 ? "" : Long.toString(number));
    }

}
