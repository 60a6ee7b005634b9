/*
 * Passes the dialog's typed text to the messaging page when OK is pressed; the EditText is the one
 * created in showNewMessageDialog.
 */
package au.com.welvavan.evie.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

class SendClickListener implements DialogInterface.OnClickListener
{
    final MessagingFragment fragment;
    final EditText input;

    SendClickListener(MessagingFragment fragment, EditText input)
    {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        // Empty text is still sent, as an empty JavaScript string.
        fragment.sendMessage(input.getText().toString());
    }
}
