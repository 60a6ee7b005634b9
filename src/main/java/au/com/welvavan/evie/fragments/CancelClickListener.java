/*
 * Closes the new-message dialog from its Cancel button, so nothing is sent to the messaging page.
 */
package au.com.welvavan.evie.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final MessagingFragment fragment;

    CancelClickListener(MessagingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }
}
