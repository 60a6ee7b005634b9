package au.com.welvavan.evie;

import au.com.welvavan.evie.Models.tasks.DownloadTask;

/**
 * Downloads one content patch file for Loader, then has it go on with the next.
 */
class PatchDownloadTask extends DownloadTask {

    private final Loader owner;
    private final int index;

    PatchDownloadTask(Loader owner, int index) {
        super(owner, owner.progress);
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onFinished(boolean successful) {
        // Moves on to index + 1 whether or not this download succeeded.
        owner.downloadPatch(index + 1);
    }
}
