/*
 * Builds an alert dialog with two delete options and reports the picked option to a listener once
 * the dialog goes away. Tapping an item stores its position in a field, and the dismiss callback
 * hands that value on.
 */
package de.gu.core.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.gu.core.listener.OnDialogDismissListener;
import de.gu.sistogo.R;

/**
 * Asks what to delete from the shopping list. The listener gets the choice when the dialog closes:
 * 1 the marked items, 2 all items, 0 nothing.
 */
public class ShoppingListDeleteDialogFragment extends DialogFragment {

	private OnDialogDismissListener onDialogDismissListener;

	/**
	 * Only the item handler writes this, so it stays 0 when Cancel or Back closes the dialog.
	 */
	private int choice = 0;

	public static ShoppingListDeleteDialogFragment newInstance() {
		return new ShoppingListDeleteDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.fragShoppingListTitle)
				.setItems(new String[] { getString(R.string.btnDelete), getString(R.string.btnDeleteAll) }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The position is 0 for the first item and 1 for the second, so "delete
						// all" stores 2.
						choice = which + 1;
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Only the setter assigns the listener; if it was never called, the choice is dropped.
		if (onDialogDismissListener != null) {
			onDialogDismissListener.onDismiss(choice);
		}
	}

	public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
		this.onDialogDismissListener = onDialogDismissListener;
	}
}
