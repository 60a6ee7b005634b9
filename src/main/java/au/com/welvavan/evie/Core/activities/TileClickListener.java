/*
 * Turns a tap on a menu tile into a runTile call on the owning SyncFragment, with the TileConfig
 * read from the tapped view's tag.
 */
package au.com.welvavan.evie.Core.activities;

import android.view.View;

import au.com.welvavan.evie.Models.h.TileConfig;

/**
 * Runs the tapped menu tile.
 */
class TileClickListener implements View.OnClickListener {

    private final SyncFragment owner;

    TileClickListener(SyncFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.runTile((TileConfig) v.getTag());
    }
}
