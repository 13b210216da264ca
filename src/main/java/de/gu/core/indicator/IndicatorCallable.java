/*
 * Base for runnables that refresh an indicator view. Subclasses read the stored context and view
 * in run, so both must be set before run is called, either through the two-argument constructor or
 * through the setters.
 */
package de.gu.core.indicator;

import android.content.Context;

import de.gu.core.view.IndicatorView;

public abstract class IndicatorCallable implements Runnable {

    private Context context;

    private IndicatorView indicatorView;

    /**
     * Leaves the context and view null until the setters are called.
     */
    public IndicatorCallable() {

    }

    public IndicatorCallable(IndicatorView indicatorView, Context context) {
        this.indicatorView = indicatorView;
        this.context = context;
    }

    @Override
    public abstract void run();

    protected IndicatorView getIndicatorView() {
        return indicatorView;
    }

    public void setIndicatorView(IndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }
}
