/*
 * Click listener for the error dialog's button; it dismisses the dialog it holds and changes
 * nothing in the fragment.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class ErrorDismissListener implements View.OnClickListener
{
	final WayfindingSelectorFragment owner;
	final MessageDialog dialog;

	ErrorDismissListener(WayfindingSelectorFragment owner, MessageDialog dialog)
	{
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}
}
