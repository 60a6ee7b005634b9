/*
 * Opens the compose dialog when the messaging fragment's new-message button is clicked.
 */
package au.com.welvavan.evie.fragments;

import android.view.View;

class NewMessageClickListener implements View.OnClickListener
{
    final MessagingFragment fragment;

    NewMessageClickListener(MessagingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.showNewMessageDialog();
    }
}
