package au.com.welvavan.evie;

import android.content.Context;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.tasks.GcmRegisterTask;
import au.com.welvavan.evie.Models.tasks.GcmTokenTask;

/**
 * The push token flow: fetches the token (GcmTokenTask), then registers it with the server for the
 * current project (GcmRegisterTask), which it does once per project and token.
 */
class PushTokenTask extends GcmTokenTask {

    private final Context owner;

    PushTokenTask(Context owner) {
        super(owner);
        // The application context, so the running task does not keep an activity alive.
        this.owner = owner.getApplicationContext();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs only after the token fetch is done, and reads the project id at that moment.
        new GcmRegisterTask(owner, AppConfig.getInstance(owner).projectId).execute();
    }
}
