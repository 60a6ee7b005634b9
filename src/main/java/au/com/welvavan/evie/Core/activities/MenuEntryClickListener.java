/*
 * Forwards a tap to the owning SyncFragment with the ResourcePair kept in the tapped view's tag; a
 * tag of any other type makes the cast fail.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.layout.ResourcePair;

/**
 * Opens the tapped menu entry.
 */
class MenuEntryClickListener implements View.OnClickListener {

    private final SyncFragment owner;

    MenuEntryClickListener(SyncFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openEntry((ResourcePair) v.getTag());
    }
}
