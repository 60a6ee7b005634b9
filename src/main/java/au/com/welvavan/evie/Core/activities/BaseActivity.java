/*
 * Base screen for the app's activities, holding the shared UI helpers: spinners, progress and
 * message dialogs, a full-window message overlay and scanner popups. Incoming notification intents
 * reach handleIntent from onCreate and onNewIntent and are routed by their "Type" extra to
 * dialogs, tasks or a module dialog. Scanned strings go through handleQrCode, which splits them on
 * "~" and dispatches on the prefix to menu navigation or to access, kiosk and badge submissions.
 * Several helpers share the popupDialog and messageDialog fields, and the menu is always located
 * by the tag "MenuFragment". Activity results and permission results are forwarded to the optional
 * ActivityDelegate and to visible fragments, and a two-press rule governs exiting with back.
 */
package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.welvavan.evie.Core.CoreAchievementOverlay;
import au.com.welvavan.evie.Core.ContentArguments;
import au.com.welvavan.evie.Core.ContentNavigator;
import au.com.welvavan.evie.Core.Page.ActionRequest;
import au.com.welvavan.evie.Loader;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BackInterceptor;
import au.com.welvavan.evie.Models.DeviceInfo;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.HashUtil;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.NativePopupModel;
import au.com.welvavan.evie.Models.SessionReset;
import au.com.welvavan.evie.Models.SessionStore;
import au.com.welvavan.evie.Models.photo.ActivityDelegate;
import au.com.welvavan.evie.Models.photo.DelegateCallback;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Views.BaseDialog;
import au.com.welvavan.evie.Views.DialogListener;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.Views.ModuleDialog;
import au.com.welvavan.evie.SharedUI.CommentActivity;
import au.com.welvavan.evie.SharedUI.FullImageActivity;
import au.com.welvavan.evie.fragments.MessagingFragment;
import au.com.welvavan.evie.fragments.WayfindingSelectorFragment;
import au.gov.qld.qfes.cgesdeploy.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Abstract FragmentActivity that implements ActivityCallbacks. Subclasses supply the openPage
 * overloads called throughout, and must host the fragment tagged "MenuFragment" for the menu
 * helpers to do anything.
 */
public abstract class BaseActivity extends FragmentActivity implements ActivityCallbacks {

    /**
     * Created lazily by getDelegate. It receives every permission result and every RESULT_OK
     * activity result whose request code is not 8.
     */
    public ActivityDelegate delegate = null;

    /**
     * Holds the current scanner popup. It is dismissed and cleared in onPause and at the start of
     * handleQrCode, so a scan result closes the scanner before the code is processed.
     */
    protected BaseDialog popupDialog;
    /**
     * Doubles as a gate: the alert, message and prompt dialogs are only built while this is null,
     * so at most one of them is tracked at a time. showOkDialog uses its own local dialog instead.
     */
    protected MessageDialog messageDialog;
    /**
     * Only the newest dialog from showProgress is kept here, so hideProgress can dismiss only that
     * one.
     */
    protected ProgressDialog progressDialog;
    /**
     * The spinner most recently added by showSpinner; removeSpinner removes only this view.
     */
    protected ProgressBar progressBar;
    /**
     * Optional label; setMessageText does nothing while it is null.
     */
    protected TextView messageText;
    /**
     * While true, onBackPressed ignores the back key completely.
     */
    protected boolean locked = false;
    /**
     * Recipient id saved by showMessageDialog and later read by openPendingFragment.
     */
    protected String pendingId;
    /**
     * A new receiver is built on every onResume and unregistered in onPause.
     */
    protected BroadcastReceiver receiver;
    /**
     * The time of the last back press that showed the exit hint, on the elapsedRealtime clock that
     * onBackPressed compares it against.
     */
    protected long lastBackPressTime = 0;

    /**
     * When false, back never passes straight through and always needs the double-press
     * confirmation.
     */
    protected boolean menuBackAllowed = true;

    /**
     * Removes the tracked spinner from the given group. The field stays set afterwards, so it must
     * be the same group that showSpinner used.
     */
    public void removeSpinner(ViewGroup v) {
        if (progressBar != null) {
            v.removeView(progressBar);
        }
    }

    /**
     * Builds a new centred ProgressBar for each call and overwrites the field. The
     * CENTER_IN_PARENT rule only takes effect when the given group is a RelativeLayout. A null
     * group adds nothing and leaves the previous spinner reference unchanged.
     */
    public void showSpinner(ViewGroup v) {
        if (v != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar = new ProgressBar(this);
            progressBar.setPadding(0, 0, 0, 0);
            v.addView(progressBar, params);
        }
    }


    /**
     * Shortcut that passes forceWeb as false, so the native module route is preferred when it is
     * configured.
     */
    public void openPublicProfileDefault(Activity context, String id, int stackId) {
        openPublicProfile(context, id, stackId, false);
    }

    /**
     * A logged-out user is handed to LoginRedirect with the same arguments. A logged-in user goes
     * straight to openProfile.
     */
    public void openPublicProfile(Activity context, String id, int stackId, boolean forceWeb) {
        if (!AppConfig.getInstance(context).isLoggedIn()) {
            new LoginRedirect(this, this, context, id, stackId, forceWeb);
        } else {
            openProfile(context, id, stackId, forceWeb);
        }
    }

    /**
     * Opens a profile either natively or as a page. Two config values keyed (2, 1, 9002) and (2,
     * 1, 9003) are parsed as the template and module ids. Any parse failure leaves an id at 0. If
     * both ids are non-zero and forceWeb is false, the menu fragment opens that module with a
     * "publicProfileId" argument. Otherwise an ActionRequest for resolved content 125 is opened on
     * the context, which must be a BaseActivity. Example: values "12" and "34" give
     * notifyMenuFragment(12, 34, stackId, args); values "12" and "" give a module id of 0, so the
     * page route is taken with a stack id of stackId + 1.
     */
    final void openProfile(Activity context, String id, int stackId, boolean forceWeb) {
        AppConfig appConfig = AppConfig.getInstance(this);

        int templateId = 0;
        try {
            templateId = Integer.parseInt(appConfig.getValue(2, 1, 9002));
        } catch (Exception ignore) {
        }

        int moduleId = 0;
        try {
            moduleId = Integer.parseInt(appConfig.getValue(2, 1, 9003));
        } catch (Exception ignore) {
        }

        if (templateId != 0 && moduleId != 0 && !forceWeb) {
            ContentArguments arguments = new ContentArguments();
            arguments.values.put("publicProfileId", id);

            notifyMenuFragment(templateId, moduleId, stackId, arguments);
        } else {
            ActionRequest request = new ActionRequest();
            request.setTarget(ContentNavigator.resolve(context, 125), 0);
            request.setItemId(id);
            request.setStackId(stackId + 1);
            ((BaseActivity) context).openPage(request, stackId, true);
        }
    }


    /**
     * Adds a full-window overlay over 80% opaque black (alpha 0xCC) on top of the existing
     * content. The overlay gets the fixed id 136684 so that removeLargeMessage can find it again.
     * With hide set, a LayoutRunnable is posted for 3000 ms later; otherwise a click listener is
     * attached.
     */
    public void showLargeMessage(String title, String message, int resId, boolean hide) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.portal_large_message_ui, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(params);
        v.setBackgroundColor(0xCC000000);
        v.setId(136684);
        LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this, R.anim.table_layout);
        v.setLayoutAnimation(anim);

        TextView titleLabel = (TextView) v.findViewById(R.id.portal_large_msg_title);
        titleLabel.setText(title);
        TextView msgLabel = (TextView) v.findViewById(R.id.portal_large_msg_message);
        msgLabel.setText(message);

        ImageView iv = (ImageView) v.findViewById(R.id.portal_large_msg_image);
        iv.setImageResource(resId);

        if (hide) {
            new Handler().postDelayed(new LayoutRunnable(this, v), 3000);
        } else {
            v.setOnClickListener(new ViewClickListener(this));
        }

        getWindow().addContentView(v, params);
    }

    /**
     * Returns whether an overlay carrying the fixed id was found. If several were added, only the
     * first found is faded out.
     */
    protected boolean removeLargeMessage() {
        View view = getWindow().findViewById(136684);
        if (view != null) {
            fadeOutView(view);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Below Honeycomb there is no ViewPropertyAnimator, so the view is detached at once. Otherwise
     * its click listener is cleared first so taps during the fade do nothing. It then fades to
     * alpha 0 and shrinks to 75% over 300 ms, with AnimationEndListener receiving the view.
     */
    @SuppressLint("NewApi")
    private void fadeOutView(View view) {
        final View v = view;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            removeFromParent(v);
        } else {
            v.setOnClickListener(null);
            v.animate()
                    .alpha(0.0f)
                    .scaleX(0.75f)
                    .scaleY(0.75f)
                    .setDuration(300)
                    .setListener(new AnimationEndListener(this, v))
                    .start();
        }
    }

    /**
     * Does nothing for a view that is already detached.
     */
    private void removeFromParent(View v) {
        final ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
    }

    /**
     * Creates a new spinner dialog on every call. A null or empty message falls back to config
     * string 8. canCancel decides whether the back key can dismiss it.
     */
    @Override
    public void showProgress(String message, boolean canCancel) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        } else {
            AppConfig appConfig = AppConfig.getInstance(this);
            progressDialog.setMessage(appConfig.getString(8));
        }
        progressDialog.setCancelable(canCancel);
        progressDialog.show();
    }

    /**
     * Dismisses and clears the dialog, so any call after the first does nothing until showProgress
     * runs again.
     */
    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void setMessageText(String message) {
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    /**
     * Adds "notificationId" to the base request from AppConfig.buildRequest and runs
     * NotificationReadTask. Failures while building the request are not reported.
     */
    protected void markNotificationRead(String id) {
        JSONObject inputData = AppConfig.buildRequest(this);
        try {
            inputData.put("notificationId", id);

            NotificationReadTask task = new NotificationReadTask(this, ApiEndpoints.NOTIFICATION_READ);
            task.execute(inputData);
        } catch (Exception e) {

        }
    }

    /**
     * A null id only shows a toast. Otherwise content 125 is opened for the item with request
     * stack id 1001, passing 1000 to openPage.
     */
    final void openDelegate(String delegateId) {
        if (delegateId == null) {
            Toast.makeText(this, "Unable to load delegate", Toast.LENGTH_SHORT).show();
        } else {
            ActionRequest request = new ActionRequest();
            request.setTarget(ContentNavigator.resolve(this, 125), 0);
            request.setItemId(delegateId);
            request.setStackId(1001);
            openPage(request, 1000, true);
        }
    }

    /**
     * Opens the wayfinding selector for the given module, carrying the scanned payload as its
     * pending start, at stack 1000.
     */
    private void sendPayload(int id, String payload) {
        WayfindingSelectorFragment fragment = new WayfindingSelectorFragment();
        fragment.setModuleId(id);
        fragment.setPendingStart(payload);
        openPage(fragment, 1000, true);
    }

    /**
     * Shows a non-cancellable progress dialog before starting BadgeTask. A JSONException from put
     * propagates to the caller, and in handleQrCode that ends in the unsupported-code toast.
     */
    private void submitBadgeCode(String code) throws JSONException {
        AppConfig appConfig = AppConfig.getInstance(this);
        JSONObject inputData = AppConfig.buildRequest(this);
        inputData.put("badgeRefCode", code);

        showProgress(appConfig.getString(8), false);
        BadgeTask task = new BadgeTask(this, ApiEndpoints.BADGE);
        task.execute(inputData);
    }

    /**
     * Unlike the other requests, this one is built from scratch rather than from buildRequest. It
     * carries the kiosk code plus the project, device and profile ids, and the progress dialog is
     * cancellable.
     */
    private void submitKioskCode(String code) {
        AppConfig appConfig = AppConfig.getInstance(this);
        showProgress(AppConfig.getInstance(this).getString(8), true);
        try {
            JSONObject inputData = new JSONObject();
            inputData.put("publicKioskId", code);
            inputData.put("projectId", appConfig.projectId);
            inputData.put("deviceId", DeviceUtils.getDeviceId(this));
            inputData.put("profileId", appConfig.profileId);
            KioskCodeTask task = new KioskCodeTask(this, ApiEndpoints.KIOSK);
            task.execute(inputData);
        } catch (JSONException e) {
            Toast.makeText(this, "An Error has occurred.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds the request with the current session data and sends deviceType. goToProject and
     * logoutTo call this before SessionReset.clear, so the request is built before the reset runs.
     */
    protected void registerDevice() {
        JSONObject inputData = AppConfig.buildRequest(this);
        try {
            inputData.put("deviceType", DeviceInfo.deviceType);

            DeviceRegisterTask task = new DeviceRegisterTask(this, ApiEndpoints.DEVICE);
            task.execute(inputData);
        } catch (JSONException e) {

        }
    }

    /**
     * Starts the achievement overlay in a new task. A moduleId that is not a number is logged, and
     * the overlay still starts without the "moduleId" extra.
     */
    private void openAchievement(String moduleId) {
        Intent i = new Intent(this, CoreAchievementOverlay.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.putExtra("moduleId", Integer.parseInt(moduleId));
        } catch (NumberFormatException e) {
            Logger.debug(e.getMessage());
        }
        startActivity(i);
    }

    /**
     * Builds and shows an alert with View and Close buttons only when no tracked message dialog
     * exists. Otherwise the alert is dropped.
     */
    private void showAlertDialog(String message) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
            messageDialog.setTitle("New Alert");
            messageDialog.setMessage(message);
            messageDialog.setPositiveButton("View", new AlertViewListener(this));
            messageDialog.setNegativeButton("Close", new AlertCloseListener(this));
            messageDialog.show();
            messageDialog.setOnDismissListener(new AlertDismissListener(this));
        }
    }

    /**
     * Does not show the dialog when a visible MessagingFragment is already showing the same
     * recipient. The loop stops at the first visible messaging fragment that has a recipient.
     */
    private void showMessageDialog(String id, String msg) {
        Logger.debug("id " + id + " message " + msg);
        // Any failure while scanning the fragments is swallowed, and the dialog is then still
        // considered.
        try {
            //if this message is coming in and the fragment for this message is already open, don't show the dialog
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment instanceof MessagingFragment) {
                    String recipientId = ((MessagingFragment) fragment).getRecipientId();
                    if (!TextUtils.isEmpty(recipientId)) {
                        if (recipientId.equals(id)) {
                            return;
                        }
                        break;
                    }
                }
            }

        } catch (Exception e) {

        }

        // Same gate as the other tracked dialogs: a second message arriving while one is shown is
        // dropped and does not replace pendingId.
        if (messageDialog == null) {
            // Stored only when the dialog is actually built, so openPendingFragment opens this
            // sender's conversation.
            pendingId = id;

            messageDialog = new MessageDialog(this);
            messageDialog.setTitle("New Message");
            messageDialog.setMessage(msg);
            messageDialog.setPositiveButton("View", new MessageViewListener(this));
            messageDialog.setNegativeButton("Close", new MessageCloseListener(this));
            messageDialog.show();
            messageDialog.setOnDismissListener(new MessageDismissListener(this));
        }
    }

    /**
     * The title comes from config value (2, 1, 1). Type 6 gets a single Ok button. Any other type
     * gets Yes and No, and from handleIntent that is only type 7.
     */
    private void showPromptDialog(String message, int type) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
            messageDialog.setTitle(AppConfig.getInstance(this).getValue(2, 1, 1));
            messageDialog.setMessage(message);
            if (type == 6) {
                //type 6 has no response
                messageDialog.setPositiveButton("Ok", new OkListener(this));
                messageDialog.setSingleButton();
            } else {
                //type 7 has yes/no response
                messageDialog.setPositiveButton("Yes", new YesListener(this));
                messageDialog.setNegativeButton("No", new NoListener(this));
            }
            messageDialog.show();
            messageDialog.setOnDismissListener(new PromptDismissListener(this));
        }
    }

    /**
     * Uses a local dialog, bypassing the messageDialog gate, so it can appear over a tracked
     * dialog. Passing a null listener means Ok needs no handler.
     */
    @Override
    public void showOkDialog(String title, String message) {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setPositiveButton("Ok", null);
        messageDialog.setSingleButton();
        messageDialog.setTitle(title);
        messageDialog.setMessage(message);
        messageDialog.show();
    }

    /**
     * Replaces popupDialog with the page scanner, which closes on an outside touch or on back.
     * onPause dismisses it.
     */
    public void showPageScanner(DialogListener l) {
        popupDialog = new PageScannerDialog(this, this, getSupportFragmentManager(), l);
        popupDialog.setCanceledOnTouchOutside(true);
        popupDialog.setCancelable(true);
        popupDialog.show();
    }

    public void openFullImage(String imageUrl) {
        Intent intent = new Intent(this, FullImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        startActivity(intent);
    }

    /**
     * CommentActivity is used when feature (220, 1, 15) is off or legacy mode is on. It is started
     * with request code 8, and a RESULT_OK for that code in onActivityResult opens the returned
     * profile. Otherwise CommentDispatcher handles the request.
     */
    @Override
    public void openComment(int templateId, int moduleId, int stackId) {
        AppConfig config = AppConfig.getInstance(this);
        if (!config.isEnabled(220, 1, 15) || AppConfig.getInstance(this).legacyMode) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("templateId", templateId);
            intent.putExtra("moduleId", moduleId);
            intent.putExtra("stackId", stackId);
            startActivityForResult(intent, 8);
        } else {
            new CommentDispatcher(this, this, templateId, moduleId, stackId);
        }
    }

    /**
     * Same feature switch as openComment, but the legacy activity is started without a result, so
     * no profile follows it.
     */
    @Override
    public void openCommentById(String commentId, int stackId) {
        AppConfig config = AppConfig.getInstance(this);
        if (!config.isEnabled(220, 1, 15) || AppConfig.getInstance(this).legacyMode) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("commentId", commentId);
            intent.putExtra("stackId", stackId);
            startActivity(intent);
        } else {
            new CommentIdTask(this, this, commentId, stackId);
        }
    }

    /**
     * The tagged fragment is cast to SyncFragment without a type check, unlike in onMenuChanged.
     */
    public void refreshMenu() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        if (menu != null) ((SyncFragment) menu).reload();
    }

    /**
     * Asks the menu to open a header by tag and level; does nothing without a menu.
     */
    public void updateMenuFragment(int tag, int level) {
        Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        if (menu != null) ((SyncFragment) menu).openHeader(tag, level);
    }

    /**
     * Forwards a module open, with its stack id and argument object, to the menu; does nothing
     * without a menu.
     */
    public void notifyMenuFragment(int tag, int level, int stackId, Object data) {
        Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        if (menu != null) ((SyncFragment) menu).openModule(tag, level, stackId, data);
    }

    /**
     * Routes a notification intent by its "Type" extra. A missing menu, missing extras or a
     * non-numeric type all throw and are only logged by the outer catch. Unknown numeric types are
     * ignored. When fromNewIntent is false and the menu is visible, the menu is synced first.
     * Example: Type "5", Data "42" and Message "Hi" lead to showMessageDialog("42", "Hi").
     */
    void handleIntent(Intent intent, boolean fromNewIntent) {
        try {
            SyncFragment menu = (SyncFragment) getSupportFragmentManager().findFragmentByTag("MenuFragment");
            if (!fromNewIntent && menu.isVisible()) menu.sync(false, true);
            Bundle bundle = intent.getExtras();
            String type = bundle.getString("Type");
            // An empty type is treated as an intent with no notification, for example a plain
            // launch.
            if (TextUtils.isEmpty(type)) {
                Logger.debug("No Intent");
                return;
            }
            Logger.debug("Intent Type " + type);
            if (type.equals("default")) {
                showAlertDialog(bundle.getString("Message"));
            } else {
                int typeNo = Integer.parseInt(type);
                switch (typeNo) {
                    case 0: {
                        showAlertDialog(bundle.getString("Message"));
                        break;
                    }

                    case 5: {
                        showMessageDialog(bundle.getString("Data"), bundle.getString("Message"));
                        break;
                    }

                    case 6:
                    case 7: {
                        showPromptDialog(bundle.getString("Message"), typeNo);
                        break;
                    }

                    case 100: {
                        markNotificationRead(bundle.getString("Data"));
                        break;
                    }

                    case 50: {
                        showReminder(bundle.getString("Message"),
                                bundle.getInt("TemplateId"),
                                bundle.getInt("ModuleId"));
                        break;
                    }

                    case 8: {
                        openAchievement(bundle.getString("Data"));
                        break;
                    }

                    // Data must be a JSON object holding "payload" and "arguments" objects. If
                    // either is missing, a JSONException is thrown and logged.
                    case 102: {

                        NativePopupModel model = new NativePopupModel();

                        JSONObject data = new JSONObject(bundle.getString("Data"));
                        JSONObject payload = data.getJSONObject("payload");
                        JSONObject arguments = data.getJSONObject("arguments");
                        ContentArguments params = null;

                        // If Gson cannot map the arguments, params stays null and the dialog is
                        // still shown without arguments.
                        try {
                            params = new Gson().fromJson(arguments.toString(), ContentArguments.class);
                        } catch (Exception e) {
                            // do nothing
                        }

                        // The dialog appears only when the model accepts the payload.
                        if (model.parse(payload)) {
                            ModuleDialog dialog = new ModuleDialog(this, this, model);
                            dialog.setArguments(params);
                            dialog.show();
                        }

                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("Notification Error " + e.getMessage());
        }
    }

    /**
     * Close uses a null listener. View is handled by ReminderButtonListener with the dialog and
     * the template and module ids.
     */
    protected void showReminder(String message, final int tempId, final int modId) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("Reminder");
        dialog.setMessage(message);
        dialog.setNegativeButton("Close", null);
        dialog.setPositiveButton("View", new ReminderButtonListener(this, dialog, tempId, modId));
        dialog.show();
    }

    /**
     * Handles the launch intent, so a notification that starts this activity is processed at
     * creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handleIntent(getIntent(), true);
    }

    /**
     * Listens for this package's ".ALERT" broadcast at high priority while in the foreground. On
     * Android 13 and later it is registered as not exported, so other apps cannot deliver to it.
     * onPause unregisters it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(this.getPackageName() + ".ALERT");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        getIntent();
        this.receiver = new AlertReceiver(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.receiver, intentFilter);
        }
    }

    /**
     * Only RESULT_OK results are handled. Code 8 comes from openComment and opens the returned
     * profile one stack level deeper: a missing "stackId" extra defaults to 0, giving stack 1. All
     * other codes go to the delegate if one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {
                openPublicProfileDefault(this, intent.getStringExtra("profileId"), intent.getIntExtra("stackId", 0) + 1);
            } else {
                if (delegate != null) {
                    delegate.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    /**
     * The new intent is handled directly; setIntent is not called, so getIntent() still returns
     * the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent, true);
    }

    /**
     * The receiver is unregistered before super.onPause to pair with the registration in onResume.
     * Scanner popups do not survive a pause and must be reopened.
     */
    @Override
    protected void onPause() {
        if (this.receiver != null) {
            this.unregisterReceiver(this.receiver);
        }
        if (this.popupDialog != null) {
            this.popupDialog.dismiss();
            this.popupDialog = null;
        }
        super.onPause();
    }

    /**
     * Every visible BackInterceptor is asked, since the loop does not stop at the first that
     * handles back, and any one returning true consumes the press. Otherwise back passes through
     * directly only under the menu rule below. Failing that, a second press within 2000 ms is
     * required. Example: presses at 10000 ms and 11500 ms with lastBackPressTime 0 give a toast,
     * then exit, since 1500 ≤ 2000.
     */
    @Override
    public void onBackPressed() {

        if (!this.locked) {
            boolean interceptorFound = false;
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null
                        && fragment.isVisible()
                        && fragment instanceof BackInterceptor
                        && ((BackInterceptor) fragment).handleBackPressed()) {
                    interceptorFound = true;
                }
            }
            if (!interceptorFound) {
                boolean allowBack = false;
                if (menuBackAllowed) {
                    Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
                    // Back goes straight through only when the menu exists and is not visible.
                    allowBack = menu != null && !menu.isVisible();
                }
                if (allowBack) {
                    super.onBackPressed();
                } else {
                    if (SystemClock.elapsedRealtime() - lastBackPressTime > 2000) {
                        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = SystemClock.elapsedRealtime();
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Dispatches a scanned string on its first "~" part. Any exception, including an index error
     * from too few parts, ends in the "Unsupported QR Code" toast. Example: "sa~ABC~3~5,2" with
     * project id "abc" gives updateMenuFragment(5, 2).
     */
    public void handleQrCode(Context context, String input) {
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog = null;
        }

        String[] split = input.split("~");
        try {
            // The "sa" prefix is compared case-sensitively, while the project id match ignores
            // case. Types other than 3 do nothing.
            if (split[0].equals("sa")) {
                if (split[1].toLowerCase().equals(AppConfig.getInstance(this).projectId.toLowerCase())) {
                    int type = Integer.parseInt(split[2]);
                    switch (type) {
                        case 3:
                            String[] data = split[3].split(",");
                            updateMenuFragment(Integer.parseInt(data[0]), Integer.parseInt(data[1]));
                            break;
                    }
                } else {
                    throw new Exception();
                }
            } else if (split[0].toLowerCase().equals("sm")) {
                int id = ModuleQueries.getModuleIdByValue(this, split[1]);
                if (id > 0) {
                    sendPayload(id, split[2]);
                } else {
                    throw new Exception();
                }
            } else if (split[0].equals("sc")) {
                //access code
                submitScannedCode(split[1], true);
            } else if (split[0].equals("sk")) {
                //kiosk
                if (split.length == 2) {
                    // An empty kiosk code is ignored silently, with no toast.
                    String code = split[1];
                    if (DeviceUtils.hasValue(code)) {
                        String authToken = SessionStore.getAuthToken(this);
                        boolean logged_in = DeviceUtils.hasValue(authToken);
                        if (logged_in) {
                            submitKioskCode(code);
                        } else {
                            showOkDialog("Error", "You must be logged in to use this feature");
                        }

                    }
                } else {
                    throw new Exception();
                }

            } else if (split[0].equals("sp")) {
                // When config value (2, 1, 9004) is "1", a fourth part carrying a hash is
                // required. The && operators bind before ||, so the length test needs 3 parts
                // without the hash check and 4 with it. String.split drops trailing empty parts,
                // so "sp~10,20~" yields only 2 parts and is rejected.
                boolean checkHash = AppConfig.getInstance(context).getValue(2, 1, 9004).equals("1");
                if (!checkHash && split.length == 3 || checkHash && split.length == 4) {
                    if (checkHash) {
                        String hash = split[3];
                        // The hash covers the first three parts rejoined with "~" plus the
                        // lowercased user key. Only the first 8 characters of the hash are
                        // compared, ignoring case.
                        String payload = split[0] + "~" + split[1] + "~" + split[2] + "~" + DeviceUtils.getUserKey(context).toLowerCase();
                        if (!HashUtil.hash(payload).toLowerCase().substring(0, 8).equals(hash.toLowerCase())) {
                            throw new Exception();
                        }
                    }
                    ContentArguments arguments = new ContentArguments();
                    try {
                        // An empty or malformed third part leaves an empty ContentArguments.
                        arguments = !TextUtils.isEmpty(split[2]) ? new Gson().fromJson(split[2], ContentArguments.class) : arguments;
                    } catch (JsonSyntaxException e) {

                    }
                    // The second part must be exactly "template,module". For example, "10,20"
                    // opens module 20 of template 10 at stack 1.
                    String[] data = split[1].split(",");
                    if (data.length == 2) {
                        notifyMenuFragment(Integer.parseInt(data[0]), Integer.parseInt(data[1]), 1, arguments);
                    } else {
                        throw new Exception();
                    }
                } else {
                    throw new Exception();
                }
            } else {
                // Stored badge rules form a JSON array of regexes, with carriage returns stripped
                // before parsing. String.matches must match the whole input, and the first rule
                // that matches submits the badge. A parse error, a submit error or no match falls
                // through to the throw below.
                String rules = DeviceUtils.getString(this, "KEY_BADGE_REGEX_RULES").replace("\r", "");
                try {
                    JSONArray array = new JSONArray(rules);
                    for (int i = 0; i < array.length(); i++) {

                        if (input.matches(array.get(i).toString())) {
                            //found a rule
                            submitBadgeCode(input);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(e.getMessage());
                }
                throw new Exception();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Unsupported QR Code", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends a scanned access code with template and module ids of 0.
     */
    public void submitScannedCode(String code, final boolean showResult) throws JSONException {
        submitAccessCode(code, 0, 0, showResult);
    }

    /**
     * With the permission already granted, the scanner opens in popupDialog. Otherwise either the
     * rationale dialog or a request with code 5 is shown. A grant for code 5 in
     * onRequestPermissionsResult calls this method again, which then opens the scanner.
     */
    public void requestCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //check if the app needs to show a proper dialog explaining what its asking for
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_denied)
                        .setMessage(R.string.permission_scanner)
                        .setPositiveButton(R.string.permission_yes, new CameraPermissionListener(this))
                        .setNegativeButton(R.string.permission_no, null)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 5);
            }
        } else {
            popupDialog = new ScannerDialog(this, this, getSupportFragmentManager());
            popupDialog.setCanceledOnTouchOutside(true);
            popupDialog.setCancelable(true);
            popupDialog.show();
        }
    }

    /**
     * Returns true only when the permission is already granted. A false return means a rationale
     * or request is pending, and the outcome arrives in onRequestPermissionsResult under
     * requestCode.
     */
    public boolean requestPermission(String permission, int requestCode, int messageRes) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            //check if the app needs to show a proper dialog explaining what its asking for
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (showRationale) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_denied)
                        .setMessage(messageRes)
                        .setPositiveButton(R.string.permission_yes, new PermissionRequestListener(this, permission, requestCode))
                        .setNegativeButton(R.string.permission_no, null)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Delivery order is the delegate first, then camera code 5, then every visible fragment.
     * Fragments receive all codes, including 5.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (delegate != null) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("PERMISSIONS", "Camera permission granted");
                    requestCameraPermission();
                } else {
                    Log.i("PERMISSIONS", "Camera permission denied");
                    Toast.makeText(this, R.string.permission_unable_camera_scanner, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * Keeps a single delegate and only swaps its callback, so only the most recent caller receives
     * results.
     */
    public ActivityDelegate getDelegate(DelegateCallback c) {
        if (delegate == null) {
            delegate = new ActivityDelegate(this, c);
        } else {
            delegate.setCallback(c);
        }
        return delegate;
    }


    /**
     * Login is judged by the presence of a stored auth token. The device id is sent as the scanner
     * id, and showResult is passed through to AccessCodeTask.
     */
    public void submitAccessCode(String code, int tempId, int modId, boolean showResult) throws JSONException {
        String authToken = SessionStore.getAuthToken(this);
        boolean logged_in = DeviceUtils.hasValue(authToken);
        if (logged_in) {
            showProgress(AppConfig.getInstance(this).getString(8), true);

            JSONObject inputData = AppConfig.buildRequest(this);

            inputData.put("accessCode", code);
            inputData.put("scannerId", DeviceUtils.getDeviceId(this));
            inputData.put("templateId", tempId);
            inputData.put("moduleId", modId);

            AccessCodeTask task = new AccessCodeTask(this, ApiEndpoints.ACCESS_CODE, showResult);
            task.execute(inputData);
        } else {
            showOkDialog("Error", "You must be logged in to use this feature");
        }
    }

    /**
     * Same login check and request base as submitAccessCode, sending only the template and module
     * ids to ResponseCallback.
     */
    public void submitTemplateModule(int tempId, int modId) throws JSONException {
        String authToken = SessionStore.getAuthToken(this);
        boolean logged_in = DeviceUtils.hasValue(authToken);
        if (logged_in) {
            showProgress(AppConfig.getInstance(this).getString(8), true);

            JSONObject inputData = AppConfig.buildRequest(this);

            inputData.put("templateId", tempId);
            inputData.put("moduleId", modId);

            ResponseCallback task = new ResponseCallback(this, ApiEndpoints.TEMPLATE_MODULE);
            task.execute(inputData);
        } else {
            showOkDialog("Error", "You must be logged in to use this feature");
        }
    }

    /**
     * Opens messaging with the stored pendingId, which is null if no message dialog has been built
     * yet.
     */
    void openPendingFragment() {
        MessagingFragment fragment = new MessagingFragment();
        fragment.setRecipientId(pendingId);
        openPage(fragment, 0, true);
    }

    /**
     * A null or empty projectId does nothing. Otherwise the flag key is built from the current
     * project id before SessionReset.clear runs. The language is then cleared and this activity
     * finishes, with Loader receiving the target id.
     */
    @Override
    public void goToProject(String projectId) {
        Logger.info("GO TO!");
        if (DeviceUtils.hasValue(projectId)) {
            registerDevice();
            DeviceUtils.putBoolean(this, "KEY_GCM_REG_" + AppConfig.getInstance(this).projectId, false);
            SessionReset.clear(this);
            DeviceUtils.saveString(this, "KEY_LANGUAGE", "");

            Intent intent = new Intent(this, Loader.class);
            intent.putExtra("KEY_GO_TO_PROJECT", projectId);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Unlike refreshMenu, this checks the fragment's type before reloading.
     */
    @Override
    public void onMenuChanged() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag("MenuFragment");
        if (menu != null && menu instanceof SyncFragment) {
            ((SyncFragment) menu).reload();
        }
    }

    /**
     * Same teardown order as goToProject. A non-empty flag becomes a boolean extra of that name on
     * the Loader intent.
     */
    public void logoutTo(String flag) {
        registerDevice();
        DeviceUtils.putBoolean(this, "KEY_GCM_REG_" + AppConfig.getInstance(this).projectId, false);
        SessionReset.clear(this);
        DeviceUtils.saveString(this, "KEY_LANGUAGE", "");

        Intent intent = new Intent(this, Loader.class);
        if (!TextUtils.isEmpty(flag)) {
            intent.putExtra(flag, true);
        }
        startActivity(intent);
        this.finish();
    }
}
