package au.com.welvavan.evie;

import au.com.welvavan.evie.Models.tasks.AppInitTask;

/**
 * The start-up sync of Loader; hands the result back to it.
 */
class LoaderInitTask extends AppInitTask {

    private final Loader owner;

    LoaderInitTask(Loader owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public void onInitResult(int statusCode, String message) {
        // Loader reads this as the target: the project id on 405 or 406, the store link on 418.
        owner.onInitResult(statusCode, message);
    }
}
