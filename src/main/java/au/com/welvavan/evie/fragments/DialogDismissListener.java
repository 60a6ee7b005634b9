/*
 * Click listener for a message dialog's button that only dismisses the dialog it was built with.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

import au.com.welvavan.evie.Views.MessageDialog;

class DialogDismissListener implements View.OnClickListener
{
	final WayfindingSelectorFragment owner;
	final MessageDialog dialog;

	DialogDismissListener(WayfindingSelectorFragment owner, MessageDialog dialog)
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
