package au.com.welvavan.evie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.com.welvavan.evie.Models.ANProgressLoadingView;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.SqlHelper;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.upgrade.UserV2Upgrader;
import au.com.welvavan.evie.Views.MessageDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher: migrates a V2 user database it finds, syncs the project's content with the server,
 * downloads and applies the content patches (modules with value 190), then opens the main
 * activity. It also takes the project to switch to, and the logout flags, from BaseActivity.
 */
public class Loader extends Activity {

    public static final String KEY_GO_TO_PROJECT = "KEY_GO_TO_PROJECT";
    /** The user database of the app's V2, migrated into user.db and removed at start. */
    static final String USER_V2_DATABASE = "user_v2.db";

    TextView status;
    ANProgressLoadingView progress;
    ArrayList<ModuleRef> patches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(this));
        status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        layout.addView(status);
        progress = new ANProgressLoadingView(this);
        layout.addView(progress);
        setContentView(layout);

        // The migration runs before the sync so the sync sees the migrated user data; deleting the
        // old file keeps it from running twice.
        File userV2 = getDatabasePath(USER_V2_DATABASE);
        if (userV2.exists()) {
            UserV2Upgrader.upgrade(userV2.getPath(), SqlHelper.getDatabasePath(this));
            deleteDatabase(USER_V2_DATABASE);
        }

        Intent intent = getIntent();
        String project = intent.getStringExtra(KEY_GO_TO_PROJECT);
        if (DeviceUtils.hasValue(project)) {
            // A different project wipes the old project's data first; choosing the current one
            // again keeps it.
            if (!project.equals(DeviceUtils.getProjectId(this))) {
                DeviceUtils.resetData(this);
            }
            DeviceUtils.saveString(this, "KEY_PROJECT_ID", project);
        } else if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            // Extras without a project mean BaseActivity sent the user here after logout.
            status.setText("You have been logged out.");
        }
        startSync();
    }

    void startSync() {
        // Reset so the saved project and server are read again; getInstance sets the server URLs
        // before the task runs.
        AppConfig.reset();
        AppConfig.getInstance(this);
        new LoaderInitTask(this).execute();
    }

    /**
     * 200, or 201 (offline with content installed), opens the app; 418 offers the store link;
     * 405 and 406 move to the new project; anything else can be retried.
     */
    void onInitResult(int statusCode, String target) {
        if (statusCode == 200 || statusCode == 201) {
            // Reset again so the state stored by the sync is read afresh.
            AppConfig.reset();
            patches = ModuleQueries.getModulesWithValue(this, 190);
            downloadPatch(0);
        } else if (statusCode == 405 || statusCode == 406) {
            if (!target.equals(DeviceUtils.getProjectId(this))) {
                DeviceUtils.resetData(this);
            }
            DeviceUtils.saveString(this, "KEY_PROJECT_ID", target);
            startSync();
        } else if (statusCode == 418) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle("Update required");
            dialog.setMessage("A new version of this app is available. Please update to continue.");
            // Not cancellable: the update link is the only way on.
            dialog.setPositiveButton("Update", new StoreLinkListener(this, target));
            dialog.setCancelable(false);
            dialog.show();
        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle("Unable to connect");
            dialog.setMessage("Please check your connection and try again.");
            dialog.setPositiveButton("Retry", new RetryListener(this, dialog));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /** Downloads the .eel file of the patch at index, and those after it; then applies them. */
    void downloadPatch(int index) {
        // An index past the end, or an empty patch list, goes straight to applying the patches.
        if (index < patches.size()) {
            ModuleRef patch = patches.get(index);
            // The patch's value 190 names the file; e.g. "patch3" downloads "patch3.eel".
            new PatchDownloadTask(this, index).execute(AppConfig.getInstance(this).getValue(patch.getTemplateId(), patch.getModuleId(), 190) + ".eel");
        } else {
            new PatchUpdateTask(this).execute();
        }
    }

    void openApp() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() keeps Back from returning to the loader.
        finish();
    }
}
