/*
 * Shows the number of favorites on an indicator view, using the view and context held by the base
 * class.
 */
package de.gu.core.indicator;

import android.content.Context;

import de.gu.core.model.Favorite;
import de.gu.core.view.IndicatorView;

public class FavoriteIndicatorCallable extends IndicatorCallable {

    public FavoriteIndicatorCallable() {
        super();
    }

    public FavoriteIndicatorCallable(IndicatorView indicatorView, Context context) {
        super(indicatorView, context);
    }

    @Override
    public void run() {
        final long number = Favorite.count(getContext());
        // A count of zero gives empty text rather than "0".
        getIndicatorView().setText(number == 0 ? "" : Long.toString(number));
    }

}
