package de.gu.core.listener;

public interface OnDialogDismissListener {

    /**
     * implement this method to do something after a dialog is dismissed
     */
    public void onDismiss(int index);
}
