/*
 * Base Android fragment for one content page, identified by a template and a module id.
 * onCreateView resolves the template and the stored ModuleStatus once, loads sub items and the
 * template 900 dialog modules, and then calls buildLayout. buildLayout assembles a RelativeLayout
 * from a header image, a subheader, an optional sponsor banner and a divider, then passes it to
 * the subclass's populateLayout, either directly or after a runnable posted 210 ms later when
 * entry animation applies. The built view is kept in cachedView and returned unchanged on later
 * onCreateView calls. headerId and bannerId hold the ids that later views anchor against, so views
 * must be added top to bottom. Once the action bar, comment and session views exist, fetchStatus
 * posts one status request, and handleFetchResponse writes the reply back into those views and
 * into moduleState.
 */
package au.com.welvavan.evie.Core.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.welvavan.evie.Core.ContentArguments;
import au.com.welvavan.evie.Core.ContentNavigator;
import au.com.welvavan.evie.Core.ItemListBuilder;
import au.com.welvavan.evie.Core.ItemViewFactory;
import au.com.welvavan.evie.Core.ModuleTemplate;
import au.com.welvavan.evie.Core.TemplateItem;
import au.com.welvavan.evie.Core.Page.PageRequest;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.CalendarEvents;
import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Models.DateFormatter;
import au.com.welvavan.evie.Models.DateRangeFormatter;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ErrorHandler;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.ModuleClickListener;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.ScheduleComparator;
import au.com.welvavan.evie.Models.SponsorLookup;
import au.com.welvavan.evie.Models.interactive.InteractiveSession;
import au.com.welvavan.evie.Models.layout.ModuleIdentity;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.Models.layout.ModuleStatus;
import au.com.welvavan.evie.Models.layout.ModuleStatusManager;
import au.com.welvavan.evie.Models.k.SessionScheduler;
import au.com.welvavan.evie.Models.tasks.ImageLoadTask;
import au.com.welvavan.evie.Models.webbridge.BottomSheetButton;
import au.com.welvavan.evie.Models.webbridge.SheetAction;
import au.com.welvavan.evie.Views.BadgeView;
import au.com.welvavan.evie.Views.HeaderView;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.Views.ModuleDialog;
import au.gov.qld.qfes.cgesdeploy.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public abstract class CoreLayoutFragment extends Fragment implements ModuleIdentity {

    /**
     * pageIndex is this page's position in the host's page sequence, passed on to every navigation
     * call; handleAction code 102 opens the next page at pageIndex + 1.
     */
    public int pageIndex = 0, itemCount = 0;
    /**
     * template is either set through setTemplate or resolved from the argument bundle in
     * onCreateView; parentTemplate is filled only by loadParentTemplate.
     */
    public ModuleTemplate template, parentTemplate;
    public int moduleId, sponsorId;
    /**
     * Per-module stored status (viewed, visited, bookmarked, notes, latestComment), loaded in
     * onCreateView if not already set and replaced whenever toggleBookmark, markVisited or
     * markUnvisited reload it.
     */
    public ModuleStatus moduleState;
    /**
     * Modules returned by getCustomModules900 for this page; showModuleDialogs scans them for
     * template 900 entries.
     */
    protected ArrayList<ModuleRef> moduleItems;
    protected ContentArguments coreArguments;
    /**
     * subItems is filled by loadSubItems only when the template has a non-zero parentId; otherwise
     * it keeps its previous value, which may be null.
     */
    public ArrayList<ModuleRef> subItems, extraItems;
    protected ArrayList<ModuleRef> filteredItems;
    public float headerViewHeight;
    public RelativeLayout contentLayout;
    protected RelativeLayout emptyView;
    protected View.OnClickListener itemClickListener;
    public HeaderView headerView;
    public LinearLayout subheaderLayout;
    /**
     * customHeader is the view returned by buildContent, nested inside the subheader; divider is
     * the shadow strip drawn just above the sponsor banner.
     */
    protected View customHeader, divider;
    /**
     * The container passed to onCreateView; hideKeyboard takes its window token from it, so it
     * must not be called before the first onCreateView.
     */
    protected ViewGroup rootContainer;
    public ViewGroup actionFavouritesView;
    protected ViewGroup actionNotesView, actionTrackingView, actionCommentsView;
    protected ViewGroup actionExtraView;
    /**
     * The root view built once by buildLayout and reused on later onCreateView calls; showLoading
     * and hideLoading also use it as the parent for the spinner.
     */
    public View cachedView;
    private ProgressDialog progressDialog;
    private ProgressBar loadingBar;
    /**
     * Ids of the lowest header-like view and of the sponsor banner; 0 means none yet. Each view
     * added below or above the header reads these, so their values depend on the order in which
     * buildLayout adds views.
     */
    protected int headerId = 0, bannerId = 0;
    /**
     * Together with isAnimated and the host's restoring state, decides whether buildLayout hides
     * the header and defers population to a delayed runnable.
     */
    protected boolean animateEntry = true;
    /**
     * A positive value makes loadSubItems use the parent-and-child query instead of the plain
     * child query.
     */
    public int filterId = 0;

    /**
     * Views registered by key through cacheView; key 550 marks the interactive session panel that
     * fetchStatus and handleFetchResponse look for.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Implemented by each page to add its own content once the header, subheader and banner are in
     * place; headerId and bannerId are final by the time it runs.
     */
    public abstract void populateLayout(RelativeLayout contentLayout);

    /**
     * Swaps in the alternative no-data image and posts ResetImageRunnable 300 ms later on a
     * Handler bound to the calling thread's looper.
     */
    void showNoData(ImageView imageView) {
        imageView.setImageResource(R.drawable.no_dataw);
        new Handler().postDelayed(new ResetImageRunnable(this, imageView), 300);
    }

    /**
     * Runs the action for a row or banner code. The codes match those that addContentAction and
     * addTextItems pass to builder.addAction, and the tag 6 that buildLayout puts on the banner.
     * Unknown codes do nothing.
     */
    void handleAction(int code) {
        AppConfig config = AppConfig.getInstance(getActivity());
        switch (code) {
            case 6: // sponsor banner
                // Both the target template and module for the sponsor come from config keys 131
                // and 132 of the sponsor module.
                int bannerTemplateId = config.getIntValue(6, sponsorId, 131);
                int bannerModuleId = config.getIntValue(6, sponsorId, 132);
                // The report runs before the zero check, so the tap is reported even when no page
                // is opened.
                ErrorHandler.report(getActivity(), 6, sponsorId);
                if (bannerTemplateId != 0 && bannerModuleId != 0) {
                    launchPage(bannerTemplateId, bannerModuleId, null);
                }
                break;

            case 102:
                // Code 102 opens this same module as a new page request rooted at the navigator's
                // root content, one index past the current page.
                PageRequest pageRequest = new PageRequest();
                pageRequest.setRoot(ContentNavigator.getRootContent(), 0);
                pageRequest.setPageIndex(pageIndex + 1);
                pageRequest.setModule(new ModuleRef(moduleId, template.id));
                getHostActivity().openPage(pageRequest, pageIndex, true);
                break;

            case 107:
                // Code 107 opens template 201, using the count stored under key 201 for this
                // module as the module id, with this module passed as the argument.
                launchPage(201, config.getCount(template.id, moduleId, 201), new ModuleRef(moduleId, template.id));
                break;

            case 108:
                launchPage(96, 0, new ModuleRef(moduleId, template.id));
                break;

            case 110:
                // Codes 110 to 116 each read the config value stored under that same code for this
                // module and hand it to a ContactActions helper; 112 and 116 both open it as a
                // URL.
                ContactActions.dial(getActivity(), config.getValue(template.id, moduleId, 110));
                break;

            case 111:
                ContactActions.sendEmail(getActivity(), config.getValue(template.id, moduleId, 111));
                break;

            case 112:
                ContactActions.openUrl(getActivity(), config.getValue(template.id, moduleId, 112));
                break;

            case 113:
                ContactActions.openMap(getActivity(), config.getValue(template.id, moduleId, 113));
                break;

            case 114:
                ContactActions.openFacebook(getActivity(), config.getValue(template.id, moduleId, 114));
                break;

            case 115:
                ContactActions.openTwitterProfile(getActivity(), config.getValue(template.id, moduleId, 115));
                break;

            case 116:
                ContactActions.openUrl(getActivity(), config.getValue(template.id, moduleId, 116));
                break;

            default:
                break;
        }
    }

    /**
     * Called at the start of buildLayout, so every row and the banner built afterwards share this
     * one listener instance.
     */
    private void initClickListener() {
        itemClickListener = new ItemClickListener(this);
    }

    /**
     * Creates the map on first use. The return value is the view previously held under the key, or
     * null, as HashMap.put gives it.
     */
    protected View cacheView(int key, View view) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        return viewCache.put(key, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // A view already built is reused as is; only onBeforeRender runs, so sub items, dialogs
        // and status are not reloaded.
        if (cachedView != null){
            onBeforeRender();
            v = cachedView;
        }
        else {
            // template is still null when the fragment was recreated from its arguments; the
            // bundle written by setTemplateArguments supplies both ids, and it is read without a
            // null check.
            if (template == null) {
                Bundle bundle = getArguments();
                moduleId = bundle.getInt("moduleId");
                template = ContentNavigator.getTemplate(getActivity(), bundle.getInt("templateId"));
            }

            // Keyed by this module's id and template id; moduleState is loaded once and later read
            // by showModuleDialogs, buildLayout and createActionBar.
            if (moduleState == null)
                moduleState = ModuleStatusManager.getStatus(getActivity(), new ModuleRef(moduleId, template.id));

            rootContainer = container;
            // Runs before buildLayout so that populateLayout already sees subItems.
            loadSubItems(false); // Load the current modules sub items if there is any
            moduleItems = ModuleQueries.getCustomModules900(getActivity(), template.id, moduleId);
            // Runs before markViewed, so on the first visit moduleState.viewed is still false and
            // every template 900 dialog is shown.
            showModuleDialogs();

            // cachedView is assigned here, after buildLayout returns, except in the restoring
            // case, where buildLayout has already set it.
            cachedView = buildLayout(inflater);
            if (!moduleState.viewed)
                markViewed();

            v = cachedView;
        }

        return v;
    }

    /**
     * Subclasses return false to skip the hidden-then-delayed entry path in buildLayout and
     * populate at once.
     */
    protected boolean isAnimated() {
        return true;
    }

    /**
     * Hook called only when onCreateView reuses cachedView, just before it is returned.
     */
    protected void onBeforeRender() {

    }

    /**
     * Builds a full-width message block anchored below headerId and above the banner, or to the
     * parent bottom when there is no banner, with a 100 dp centred icon over centred text. Returns
     * null when adding it to the parent throws.
     */
    public RelativeLayout addMessageView(ViewGroup parent, String message, int imageId) {
        RelativeLayout layout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backgroundParams.addRule(RelativeLayout.BELOW, headerId);

        if (bannerId > 0) {
            backgroundParams.addRule(RelativeLayout.ABOVE, bannerId);
        }
        else {
            backgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        layout.setLayoutParams(backgroundParams);
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(imageId);
        icon.setId(R.id.def_message_image);
        // Both sizes are converted from dp, so the icon keeps the same physical size on any screen
        // density.
        int size = DeviceUtils.dpToPx(100, getActivity());
        int textPadding = DeviceUtils.dpToPx(25, getActivity());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(size, size);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(imageParams);
        layout.addView(icon);
        TextView text = new TextView(getActivity());
        text.setPadding(textPadding, 0, textPadding, 0);
        text.setText(message);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, icon.getId());
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setLayoutParams(textParams);
        text.setTextSize(15);
        text.setTextColor(0xFFD2D2D2);
        layout.addView(text);

        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);
        layout.startAnimation(rotation);

        // A null parent means the message goes straight into contentLayout, which must already
        // have been built.
        try {
            if (parent == null)
                contentLayout.addView(layout);
            else
                parent.addView(layout);
        }
        catch (Exception e) {
            layout = null;
        }

        return layout;
    }

    public void launchPage(int templateId, int moduleId, Object arguments){
        hideKeyboard();
        ContentNavigator.navigate(getActivity(), getHostActivity(), templateId, moduleId, arguments, pageIndex, 0);
    }

    /**
     * Shows the comment count on the action bar badge. It highlights only when the comments are
     * unseen and the count is positive: (3, true) gives 0xFFD34836, while (0, true) and (3, false)
     * give grey 0xFF7E7E7E. actionCommentsView must be non-null, which handleFetchResponse checks
     * before calling.
     */
    protected void updateCommentsBadge(int numComments, boolean unseen) {
        boolean animate = unseen && numComments > 0;
        BadgeView badge = (BadgeView) actionCommentsView.findViewById(R.id.action_bar_comments_badge);

        int bColor = animate ? 0xFFD34836 : 0xFF7E7E7E;

        badge.setColors(bColor, getResources().getColor(R.color.actionBarBackground));
        badge.setText(Integer.toString(numComments));
        // BadgeAnimator is posted 800 ms later on the current thread's looper.
        new Handler().postDelayed(new BadgeAnimator(this, badge), 800);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dispatches on the first permission only; this fragment requests calendar access alone.
        // A cancelled request comes with empty arrays and is ignored.
        if (permissions.length == 0 || grantResults.length == 0) return;
        // Only a WRITE_CALENDAR result is acted on, by forwarding its grant code to
        // handleCalendarPermission; super is still called for every result.
        switch (permissions[0]) {
            case Manifest.permission.WRITE_CALENDAR:
                handleCalendarPermission(grantResults[0]);
                break;
            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void showDefaultEmpty(ViewGroup parent) {
        showEmptyMessage(parent, null);
    }

    /**
     * A null message falls back to config string 6, the same string used by the toast in
     * showEmptyView.
     */
    protected void showEmptyMessage(ViewGroup parent, String messageString) {
        if (messageString == null) {
            messageString = AppConfig.getInstance(getActivity()).getString(6);
        }

        showEmptyView(parent, messageString, R.drawable.no_data, 100);
    }

    /**
     * Builds the empty-state view only once. Later calls just make it visible again and ignore the
     * new text, image, size and parent. It is anchored like addMessageView and can be hidden with
     * hideEmptyView.
     */
    protected void showEmptyView(ViewGroup parent, String text, int imageRes, int imageSize) {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            if (headerView != null) {
                // On a tablet layout with a header that is not fully opaque, the view is left
                // unanchored to the header, so it starts at the top of the parent.
                if (!(DeviceUtils.isTabletLayout() && headerView.getView().getAlpha() != 1)) {
                    backParams.addRule(RelativeLayout.BELOW, headerId);
                }
            }

            if (bannerId > 0) {
                backParams.addRule(RelativeLayout.ABOVE, bannerId);
            }
            else {
                backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            emptyView.setLayoutParams(backParams);
            int imageWidth = DeviceUtils.dpToPx(imageSize, getActivity());

            ImageView noData = new ImageView(getActivity());
            noData.setImageResource(imageRes);
            noData.setId(R.id.def_message_image);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            noData.setLayoutParams(imageParams);
            emptyView.addView(noData);

            // Only the default no_data image gets the retry click listener; other images passed by
            // subclasses stay inert.
            if (imageRes == R.drawable.no_data) {
                noData.setOnClickListener(new RetryClickListener(this, noData));
            }

            TextView noDataText = new TextView(getActivity());
            noDataText.setText(text);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.BELOW, noData.getId());
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            noDataText.setLayoutParams(textParams);
            noDataText.setTextSize(15);
            noDataText.setTextColor(0xFFC4C4C4);
            emptyView.addView(noDataText);

            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rail);
            emptyView.startAnimation(rotation);

            // If attaching fails, the view stays built but detached, and config string 6 is shown
            // as a toast instead.
            try {
                if (parent == null) {
                    contentLayout.addView(emptyView);
                }
                else {
                    parent.addView(emptyView);
                }
            }
            catch (Exception e) {
                Toast.makeText(getActivity(), AppConfig.getInstance(getActivity()).getString(6), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Adds a transparent 32 dp strip at the top of contentLayout holding a 20 dp refresh icon,
     * pushed down by the status bar height when the bar is translucent. The strip is added only
     * when feature 20 or 21 is enabled.
     */
    public void addRefreshButton(final WebView webView, final SheetAction bottom) {
        RelativeLayout buttonLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(32, getContext()));
        if (DeviceUtils.hasTranslucentStatusBar()) {
            layoutParams.setMargins(0, DeviceUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        else {
            layoutParams.setMargins(0, 0, 0, 0);
        }

        buttonLayout.setBackgroundColor(Color.TRANSPARENT);
        AppConfig config = AppConfig.getInstance(getContext());
        boolean hasButton = config.isFeatureEnabled(20) || config.isFeatureEnabled(21);
        if (hasButton) {
            ImageView refresh = new ImageView(getActivity());
            refresh.setBackgroundDrawable(getResources().getDrawable(R.drawable.refresh));
            RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(20, getContext()), DeviceUtils.dpToPx(20, getContext()));
            // The button sits 10 dp in from the right edge, also before contentLayout is measured.
            buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParam.setMargins(0, DeviceUtils.dpToPx(10, getContext()), DeviceUtils.dpToPx(10, getContext()), 0);
            buttonLayout.addView(refresh, buttonParam);
            // The BottomSheetButton is built with the web view, the icon and the sheet action, and
            // the instance is not kept by this class.
            new BottomSheetButton(getContext(), webView, refresh, bottom);
            contentLayout.addView(buttonLayout, layoutParams);
        }
    }

    /**
     * Returning true skips the generic header in buildLayout, which leaves headerId at 0 and
     * headerView null for the anchoring steps that follow.
     */
    protected boolean hasHeaderImage() {
        return false;
    }

    /**
     * Chooses the header source by template.type. Type 1, and types 2 and 3 without an image name,
     * fall back to the module string image. Type 2 uses Picasso with the config aspect ratio, and
     * type 3 uses an ImageLoadTask with a fixed ratio. Other types keep the generic drawable.
     */
    protected void loadHeaderImage(RelativeLayout layout, ScalableImageView header, int margin) {
        header.setImageResource(R.drawable.header_generic_2);
        AppConfig config = AppConfig.getInstance(getActivity());
        boolean useDefault = false;
        switch (template.type) {
            case 1:
                useDefault = true;
                break;

            case 2:
                String mediaPath = config.getImageName(template.id, moduleId, 1);
                // Type 2 needs more than three characters of name, while type 3 only needs a
                // non-empty one.
                if (mediaPath != null && mediaPath.length() > 3) {
                    header.aspectRatio = AppConfig.getInstance(getActivity()).getRatio();
                    Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + mediaPath).placeholder(R.drawable.header_generic_2).into(header);
                    header.setContentDescription("Header Image for " + config.getValue(this, 1));
                }
                else {
                    useDefault = true;
                }
                break;

            case 3:
                String photoPath = config.getImageName(template.id, moduleId, 1);
                if (photoPath != null && photoPath.length() > 0) {
                    header.aspectRatio = 0.5625f; // 9:16
                    header.setContentDescription("Photo of " + config.getValue(this, 1));
                    // Runs on the shared thread pool executor, so it is not queued behind other
                    // AsyncTasks on the serial executor.
                    new ImageLoadTask(getActivity(), header, photoPath, ApiEndpoints.imageBaseUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    useDefault = true;
                }
                break;

            default:
                break;
        }

        // The fallback uses the module string only when it is longer than three characters;
        // otherwise the generic drawable set at the top stays.
        if (useDefault) {
            header.aspectRatio = AppConfig.getInstance(getActivity()).getRatio();
            String image = ModuleQueries.getModuleString(getActivity(), template.id, moduleId);
            if (image != null && image.length() > 3) {
                Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + image).placeholder(R.drawable.header_generic_2).into(header);
            }
        }
    }

    /**
     * Sets the generic drawable, then loads the module string image through BitmapUtils when it is
     * longer than three characters.
     */
    protected void loadBackgroundImage(RelativeLayout layout, ScalableImageView header, int margin, String backgroundPath) {
        AppConfig.getInstance(getActivity());
        header.setImageResource(R.drawable.header_generic_2);
        String image = ModuleQueries.getModuleString(getActivity(), template.id, moduleId);
        if (image != null && image.length() > 3) {
            BitmapUtils.loadImage(getActivity(), header, image,true);
        }
    }

    /**
     * Adds at most two action rows for one template item. Each case that returns ends here, while
     * break goes on to the date action 103 at the bottom. With a date present, code 105 adds
     * action 104 and then action 103, code 104 adds only 104, and code 103 adds only 103. With no
     * date, none of these three adds anything.
     */
    public void addContentAction(ItemListBuilder builder, LayoutInflater inflater, TemplateItem item, AppConfig config, ModuleRef module) {
        switch (item.code) {
            case 102:
                // Row 102 appears only when key 106 is enabled for this module; its click code
                // stays 102.
                if (config.isEnabled(template.id, moduleId, 106)) {
                    builder.addAction(inflater, config.getString(16), item.code, "bi_33.png", itemClickListener);
                }
                return;

            case 103:
                break;

            case 104:
            case 105:
                if (DateFormatter.hasDate(config, module.getTemplateId(), module.getModuleId())) {
                    builder.addAction(inflater, config.getString(24), 104, "bi_38.png", new DateActionClickListener(this, module.getTemplateId(), module.getModuleId(), true));
                    // 105 also adds the 103 action below
                    if (item.code != 104) {
                        break;
                    }
                }
                return;

            case 107:
                // Row 107 appears only when the stored count is positive, matching the count that
                // handleAction uses as the module id.
                if (config.getCount(template.id, moduleId, 201) > 0) {
                    builder.addAction(inflater, config.getString(15), item.code, "bi_11.png", itemClickListener);
                }
                return;

            case 108:
                if (!TextUtils.isEmpty(config.getValue(template.id, moduleId, 150))) {
                    builder.addAction(inflater, config.getString(25), item.code, "bi_17.png", itemClickListener);
                }
                return;

            default:
                return;
        }

        if (DateFormatter.hasDate(config, module.getTemplateId(), module.getModuleId())) {
            builder.addAction(inflater, config.getString(25), 103, "bi_12.png", new DateActionClickListener(this, module.getTemplateId(), module.getModuleId(), false));
        }
    }

    /**
     * Adds one title and subtitle row per child, using values 1 and 2, each tagged with the
     * child's module id. The blank thumbnail is replaced through Picasso by the "t_"-prefixed
     * image when a name exists.
     */
    public void addImageItems(ItemListBuilder builder, LayoutInflater inflater, AppConfig config, View.OnClickListener listener, ArrayList<ModuleRef> items) {
        for (ModuleRef child: items) {
            View item = builder.addItem(inflater, config.getValue(child.getTemplateId(), child.getModuleId(), 1), config.getValue(child.getTemplateId(), child.getModuleId(), 2), listener, child.getModuleId());
            if (item != null) {
                ImageView imageView = (ImageView) item.findViewById(R.id.list_image);
                imageView.setImageResource(R.drawable.blank_thumbnail);
                String thumbnailName = config.getImageName(child.getTemplateId(), child.getModuleId(), 1);
                if (thumbnailName != null && thumbnailName.length() > 0) {
                    Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + "t_" + thumbnailName).into(imageView);
                }
            }
        }
    }

    /**
     * Adds contact rows for keys 110 to 116 of the given module. For 110, 111, 112, 113 and 115, a
     * value with semicolons becomes one row per non-empty trimmed part, tagged with the text
     * itself and handled by a dedicated listener; for example "a; b;" gives rows "a" and "b". A
     * value without semicolons becomes one row tagged with its code and handled by
     * itemClickListener. Keys 114 and 116 are never split.
     */
    public void addTextItems(ItemListBuilder builder, LayoutInflater inflater, AppConfig config, ModuleRef module) {
        String values = config.getValue(module.getTemplateId(), module.getModuleId(), 110);
        // contains is called on the value directly, so each of these keys must return a non-null
        // string.
        if(values.contains(";")){
            for(String value:values.split(";")){
                value = value.trim();
                if(!TextUtils.isEmpty(value))
                    builder.addAction(inflater, value, value, "bi_7.png", new PhoneClickListener(this));
            }
        }else {
            builder.addAction(inflater, values, 110, "bi_7.png", itemClickListener);
        }

        values = config.getValue(module.getTemplateId(), module.getModuleId(), 111);
        if(values.contains(";")){
            for(String value:values.split(";")){
                value = value.trim();
                if(!TextUtils.isEmpty(value))
                    builder.addAction(inflater, value, value, "bi_6.png", new EmailClickListener(this));
            }
        }else {
            builder.addAction(inflater, values, 111, "bi_6.png", itemClickListener);
        }

        values = config.getValue(module.getTemplateId(), module.getModuleId(), 112);
        if(values.contains(";")){
            for(String value:values.split(";")){
                value = value.trim();
                if(!TextUtils.isEmpty(value))
                    builder.addAction(inflater, value, value, "bi_5.png", new LinkClickListener(this));
            }
        }else {
            builder.addAction(inflater, values, 112, "bi_5.png", itemClickListener);
        }

        values = config.getValue(module.getTemplateId(), module.getModuleId(), 113);
        if(values.contains(";")){
            for(String value:values.split(";")){
                value = value.trim();
                if(!TextUtils.isEmpty(value))
                    builder.addAction(inflater, value, value, "bi_4.png", new MapClickListener(this));
            }
        }else {
            builder.addAction(inflater, values, 113, "bi_4.png", itemClickListener);
        }

        builder.addAction(inflater, config.getValue(module.getTemplateId(), module.getModuleId(), 114), 114, "bi_1.png", itemClickListener);

        values = config.getValue(module.getTemplateId(), module.getModuleId(), 115);
        if(values.contains(";")){
            for(String value:values.split(";")){
                value = value.trim();
                if(!TextUtils.isEmpty(value))
                    builder.addAction(inflater, value, value, "bi_3.png", new TwitterClickListener(this));
            }
        }else {
            builder.addAction(inflater, values, 115, "bi_3.png", itemClickListener);
        }

        builder.addAction(inflater, config.getValue(module.getTemplateId(), module.getModuleId(), 116), 116, "bi_2.png", itemClickListener);
    }

    /**
     * Overload that always ends the section after a linked module row is added.
     */
    public void addActionItem(ItemListBuilder builder, TemplateItem item, AppConfig config, LayoutInflater inflater, ModuleRef parent) {
        addActionItem(builder, item, config, inflater, parent, true);
    }

    /**
     * Code 101 adds a row for one linked module, whose module id is the integer stored under
     * item.param and whose template id is item.param itself. The section title, config string 131,
     * is made visible only when the linked module has a name.
     */
    public void addActionItem(ItemListBuilder builder, TemplateItem item, AppConfig config, LayoutInflater inflater, ModuleRef module, boolean imageRequired) {
        switch (item.code) {
            case 101:
                ModuleRef child = new ModuleRef(config.getIntValue(module, item.param), item.param);
                String name = config.getValue(child.getTemplateId(), child.getModuleId(), 1);
                if (name != null && name.length() > 0) {
                    builder.setSectionVisible(config.getString(131), true);
                }
                LinkedModuleClickListener callback = new LinkedModuleClickListener(this);
                View v = builder.addItem(inflater, name, config.getValue(child.getTemplateId(), child.getModuleId(), 2), callback, child.getModuleId());
                if (v != null) {
                    if (imageRequired) {
                        // The section is closed only for a row that was actually added and only
                        // when imageRequired is true.
                        builder.endSection();
                    }
                    ImageView imageView = (ImageView) v.findViewById(R.id.list_image);
                    imageView.setImageResource(R.drawable.blank_thumbnail);
                    String imagePath = config.getImageName(child.getTemplateId(), child.getModuleId(), 1);
                    if (imagePath != null && imagePath.length() > 0) {
                        Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + "t_" + imagePath).into(imageView);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows this parent's children of template 10 as icon rows, through addSubItems.
     */
    public void addDefaultItems(ItemListBuilder builder, AppConfig config, LayoutInflater inflater, ModuleRef parent) {
        addSubItems(builder, config, inflater, parent, ModuleQueries.getChildModulesByTemplate(getActivity(), parent.getTemplateId(), parent.getModuleId(), 10));
    }

    /**
     * Adds one icon row per child, with its title from value 1 and an icon name built from value
     * 15; for example, value "12" gives "bi_12.png". All rows share one ModuleClickListener bound
     * to template 10. Null or empty lists add nothing.
     */
    public void addSubItems(ItemListBuilder builder, AppConfig config, LayoutInflater inflater, ModuleRef parent, ArrayList<ModuleRef> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        ModuleClickListener listener = new ModuleClickListener(this, 10);
        for (ModuleRef child: items) {
            builder.addIconItem(inflater,
                    config.getValue(child.getTemplateId(), child.getModuleId(), 1),
                    String.format(Locale.ENGLISH, "bi_%s.png", config.getValue(child.getTemplateId(), child.getModuleId(), 15)),
                    child.getModuleId(), listener, null);
        }
    }

    /**
     * Also writes the ids into the argument bundle, so a recreated fragment, which starts with
     * template null, can read them back in onCreateView.
     */
    public void setTemplate(ModuleTemplate template, int moduleId) {
        this.template = template;
        this.moduleId = moduleId;
        setTemplateArguments(template.id, moduleId);
    }

    /**
     * An overload separate from Fragment.setArguments(Bundle). A Bundle argument, as in
     * setTemplateArguments, resolves to the Fragment method, so only non-Bundle objects reach this
     * one.
     */
    public void setArguments(Object object) {
        if (object instanceof ContentArguments) {
            coreArguments = (ContentArguments) object;
            // The current template and module ids are added as strings only when the caller did
            // not set them; getTemplateId gives "0" when template is still null.
            if (!coreArguments.extras.containsKey("currentTemplateId")) {
                coreArguments.extras.put("currentTemplateId", String.valueOf(getTemplateId()));
            }

            if (!coreArguments.extras.containsKey("currentModuleId")) {
                coreArguments.extras.put("currentModuleId", String.valueOf(getModuleId()));
            }
        }
        else {
            Logger.error("Error: Arguments supplied not type of CoreLayoutArguments");
        }
    }

    /**
     * Builds a subheader below headerId with a title line and one line per non-empty extra text,
     * using config colours 8 and 9. Adding it moves headerId to the subheader, so views added
     * later stack below it.
     */
    protected void addSubheader(String title, String... texts) {
        int horizontalPadding = DeviceUtils.dpToPx(16, getActivity());
        int verticalPadding = DeviceUtils.dpToPx(8, getActivity());
        subheaderLayout = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams subheaderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subheaderParams.addRule(RelativeLayout.BELOW, headerId);
        subheaderLayout.setLayoutParams(subheaderParams);
        subheaderLayout.setOrientation(LinearLayout.VERTICAL);
        subheaderLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        subheaderLayout.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));
        subheaderLayout.setId(R.id.def_subheader);
        TextView titleView = new TextView(getActivity());
        titleView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
        subheaderLayout.addView(titleView);
        if (texts != null && texts.length > 0) {
            for (int m = 0; m < texts.length; m++) {
                if (!TextUtils.isEmpty(texts[m])) {
                    TextView textView = new TextView(getActivity());
                    textView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    textView.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
                    textView.setText(texts[m]);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                    subheaderLayout.addView(textView);
                }
            }
        }

        contentLayout.addView(subheaderLayout);
        headerId = subheaderLayout.getId();
    }

    public boolean onMotion(MotionEvent event) {
        return false;
    }

    /**
     * Flips the stored bookmark for the given identity, which may differ from this page's module,
     * and replaces moduleState with that identity's status. The icon is tinted with iconColor when
     * on and maskColor when off. The status is saved and the session service restarted on every
     * toggle. Returns the new bookmark state.
     */
    public boolean toggleBookmark(ImageView image, ModuleIdentity identity, int iconColor, int maskColor) {
        moduleState = ModuleStatusManager.getStatus(getActivity(), identity);
        moduleState.bookmarked = !moduleState.bookmarked;
        if (moduleState.bookmarked) {
            image.setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.icon_bookmark, iconColor));

            // Only newly bookmarked modules of template 22 or 101 offer the calendar prompt, and
            // only when config flag 5 is set.
            if (identity.getTemplateId() == 22 || identity.getTemplateId() == 101) {
                if (AppConfig.getInstance(getActivity()).isSet(5)) {
                    MessageDialog alert = new MessageDialog(getActivity());
                    alert.setTitle("Event Log");
                    alert.setMessage("Add this event to your calendar?");
                    alert.setNegativeButton("No", null);
                    alert.setPositiveButton("Yes", new CalendarPermissionClickListener(this, alert, identity));
                    alert.show();
                }
            }
        }

        else {
            // The tinted bitmap set next replaces this resource straight away.
            image.setImageResource(R.drawable.actionbar_bookmark);
            image.setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.icon_bookmark, maskColor));
        }
        moduleState.save(getActivity());

        SessionScheduler.startSessionService(getActivity());

        return moduleState.bookmarked;
    }

    /**
     * Uses config colour 8 for the bookmarked state and white for the cleared state.
     */
    protected boolean toggleBookmarkDefault(ImageView image, ModuleIdentity module) {
        return toggleBookmark(image, module, AppConfig.getInstance(getActivity()).getColor(8), Color.WHITE);
    }

    /**
     * Builds one TextView per template item with a non-zero code, choosing text and size by
     * item.kind and then item.code. For kind 109, the text is read from the parent module instead.
     * Lines that end up empty, including unknown kind or code pairs, are dropped. Returns true
     * when at least one line was added.
     */
    public boolean addSubheaderLines(LinearLayout layout) {
        AppConfig config = AppConfig.getInstance(getActivity());
        boolean visible = false;
        for (TemplateItem item: template.items) {
            if (item.code == 0) {
                continue;
            }

            TextView line = new TextView(getActivity());
            line.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            line.setTextColor(config.getColor(9));
            switch (item.kind) {
                case 100:
                    switch (item.code) {
                        case 100:
                            line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
                            line.setText(config.getValue(template.id, moduleId, item.param));
                            break;

                        case 101:
                            line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            line.setText(config.getValue(template.id, moduleId, item.param));
                            break;

                        case 102:
                            line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            line.setTypeface(null, Typeface.ITALIC);
                            line.setText(config.getValue(template.id, moduleId, item.param));
                            break;

                        case 103:
                            line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            line.setText(config.getValue(template.id, moduleId, item.param));
                            break;

                        case 201:
                            line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            line.setText(DateFormatter.formatTime(config.getValue(template.id, moduleId, item.param), false));
                            break;

                        case 202:
                            line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            line.setText(DateFormatter.formatTime(config.getValue(template.id, moduleId, item.param), true));
                            break;
                        default:
                            break;
                    }
                    break;

                case 102:
                    switch (item.code) {
                        case 101:
                            line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            line.setText(DateFormatter.formatRange(template.id, moduleId, config));
                            // The accessibility text swaps each "-" for "until", so "9:00-10:00"
                            // is read as "9:00until10:00".
                            line.setContentDescription(line.getText().toString().replace("-","until"));
                            break;

                        case 104:
                            line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                            // Code 104 builds the range text from keys 102 and 103 of this module,
                            // whatever item.param holds.
                            line.setText(DateRangeFormatter.format(
                                    config.getValue(template.id, moduleId, 102),
                                    config.getValue(template.id, moduleId, 103)));
                            break;

                        default:
                            break;
                    }
                    break;

                case 109:
                    // The parent is looked up again for each kind 109 item; when there is none,
                    // the line stays empty and is dropped below.
                    ModuleRef parentRef = ModuleQueries.findParentModule(getActivity(), template.id, moduleId);
                    if (parentRef != null) {
                        switch (item.code) {
                            case 100:
                                line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
                                break;

                            case 101:
                                line.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));
                                break;

                            default:
                                break;
                        }

                        line.setText(config.getValue(parentRef.getTemplateId(), parentRef.getModuleId(), item.param));
                    }
                    break;
                default:
                    break;
            }

            if (line.getText().length() > 0) {
                layout.addView(line);
                visible = true;
            }
        }

        return visible;
    }

    /**
     * Loads parentTemplate and, when it has a parentId, gives each sub item its children of that
     * template. subItems must be non-null at that point.
     */
    protected void loadSectionItems() {
        loadParentTemplate();
        if (parentTemplate != null && parentTemplate.parentId != 0) {
            for (ModuleRef item : subItems) {
                item.children = ModuleQueries.getChildModulesByTemplate(getActivity(), item.getTemplateId(), item.getModuleId(), parentTemplate.parentId);
            }
        }
    }

    /**
     * Refills subItems only when the template has a positive parentId. A positive filterId
     * switches to the query that also takes filterId.
     */
    public void loadSubItems(boolean animatable) {
        if (template != null && template.parentId > 0) {
            if (filterId > 0){
                subItems = ModuleQueries.getModulesByParentAndChild(getActivity(), template.parentId, template.id, moduleId, filterId);
            } else {
                subItems = ModuleQueries.getChildModulesByTemplate(getActivity(), template.id, moduleId, template.parentId);
            }
        }
    }

    /**
     * With template items, the subheader is added only when addSubheaderLines produced a line;
     * otherwise it is built but left detached. Without items, it always shows the module's value 1
     * as a title. headerId moves to the subheader only when it is attached.
     */
    protected void addSubheaderSection() {
        int horizontalPadding = DeviceUtils.dpToPx(16, getActivity());
        int verticalPadding = DeviceUtils.dpToPx(8, getActivity());
        subheaderLayout = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams subheaderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subheaderParams.addRule(RelativeLayout.BELOW, headerId);
        subheaderLayout.setLayoutParams(subheaderParams);
        subheaderLayout.setOrientation(LinearLayout.VERTICAL);
        subheaderLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        subheaderLayout.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));
        subheaderLayout.setId(R.id.def_subheader);
        if (template.items.size() > 0) {
            if (addSubheaderLines(subheaderLayout)) {
                contentLayout.addView(subheaderLayout);
                headerId = subheaderLayout.getId();
            }
        }
        else {
            TextView titleView = new TextView(getActivity());
            titleView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            titleView.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
            titleView.setText(AppConfig.getInstance(getActivity()).getValue(template.id, moduleId, 1));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));
            subheaderLayout.addView(titleView);
            contentLayout.addView(subheaderLayout);
            headerId = subheaderLayout.getId();
        }
    }

    /**
     * Hook for a view placed inside the subheader by buildLayout; null adds nothing.
     */
    protected View buildContent(LayoutInflater inflater) {
        return null;
    }

    /**
     * Builds the page top to bottom: header, subheader, custom header, sponsor banner and divider.
     * Each anchoring step reads headerId or bannerId as set by the steps before it. It then either
     * defers population behind an entry animation or populates at once and fetches status.
     */
    protected View buildLayout(LayoutInflater inflater) {
        AppConfig config = AppConfig.getInstance(getActivity());
        initClickListener();
        int margin = DeviceUtils.dpToPx(10, getActivity());
        contentLayout = new RelativeLayout(getActivity());
        contentLayout.setTag("");
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setId(R.id.def_main_content);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentParams);
        if (!hasHeaderImage()) {
            ScalableImageView header = new ScalableImageView(getActivity());
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            header.setLayoutParams(headerParams);
            header.setImageResource(R.drawable.header_generic_2);
            header.setId(R.id.def_header);
            headerId = header.getId();
            contentLayout.addView(header);
            // The header is attached and given its id first; the image load then only changes its
            // content.
            loadHeaderImage(contentLayout, header, margin);
            headerView = header;
        }

        // Runs after the header, so the subheader anchors below headerId.
        addSubheaderSection();
        customHeader = buildContent(inflater);
        if (customHeader != null) {
            // A custom header sits inside the subheader, so the bottom padding is dropped to join
            // it to the content; a subheader left out for want of lines is added for it.
            subheaderLayout.setPadding(subheaderLayout.getPaddingLeft(), subheaderLayout.getPaddingTop(), subheaderLayout.getPaddingRight(), 0);
            subheaderLayout.addView(customHeader);
            // A subheader left detached because it had no lines is attached now, so the custom
            // header still shows.
            if (subheaderLayout.getParent() == null) {
                contentLayout.addView(subheaderLayout);
                headerId = subheaderLayout.getId();
            }
        }

        if (template.hasSponsor) {
            // Sponsor lookup runs only for templates flagged hasSponsor; the banner is built only
            // for a positive sponsor id that has an image name.
            sponsorId = SponsorLookup.findSponsor(getActivity(), template.id, moduleId);
            if (sponsorId > 0) {
                String bannerImage = config.getImageName(6, sponsorId, 1);
                if (bannerImage != null && bannerImage.length() > 0) {
                    ScalableImageView banner = new ScalableImageView(getActivity());
                    RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    banner.setLayoutParams(bannerParams);
                    banner.setImageResource(R.drawable.sponsor_banner_blank);
                    banner.setId(R.id.def_banner);
                    bannerId = banner.getId();
                    // Tag 6 is the code handleAction reads for the sponsor banner, through the
                    // shared itemClickListener.
                    banner.setTag(6);
                    banner.setOnClickListener(itemClickListener);
                    contentLayout.addView(banner);
                    Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + bannerImage).placeholder(R.drawable.sponsor_banner_blank).into(banner);
                }
            }
        }

        if (bannerId != 0) {
            divider = new View(getActivity());
            // The shadow height is a third of the 10 dp margin in pixels, rounded down by integer
            // division; for example, 30 px gives 10 px.
            RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, margin / 3);
            shadowParams.addRule(RelativeLayout.ABOVE, bannerId);
            divider.setLayoutParams(shadowParams);
            divider.setBackgroundResource(R.drawable.above_shadow);
            contentLayout.addView(divider);
        }

        // Entry animation applies only when the field and isAnimated both allow it and the host is
        // not restoring; populateLayout and fetchStatus are then not called here.
        if (animateEntry && isAnimated() && !getHostActivity().isRestoring()) {
            if (headerView != null && DeviceUtils.supportsAnimation()) {
                // Header and subheader stay invisible until EntryAnimationRunnable runs 210 ms
                // later, and only where DeviceUtils reports animation support.
                headerView.getView().setVisibility(View.INVISIBLE);
            }
            if (subheaderLayout != null && DeviceUtils.supportsAnimation()) {
                subheaderLayout.setVisibility(View.INVISIBLE);
            }
            new Handler().postDelayed(new EntryAnimationRunnable(this), 210);
        }
        else {
            if (getHostActivity().isRestoring()) {
                // While restoring, cachedView is set before population, so showLoading and
                // hideLoading, which go through cachedView, have a parent during populateLayout.
                cachedView = contentLayout;
            }
            populateLayout(contentLayout);
            fetchStatus();
        }

        return contentLayout;
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the action bar only when at least one slot applies: notes, bookmark, tracking or
     * comments. Otherwise it returns null. Slots that do not apply are removed and their fields
     * set to null, and fetchStatus and handleFetchResponse treat a null field as "not shown".
     */
    public View createActionBar() {
        AppConfig config = AppConfig.getInstance(getActivity());
        boolean viewForNotes = config.isSet(3);
        boolean viewForBookmark = config.isSet(2);
        // The comments slot depends on ModuleRef.isUpdateRequired for this module rather than on a
        // config flag.
        boolean viewForComments = ModuleRef.isUpdateRequired(getActivity(), this);
        ViewGroup actionBar = null;
        if ((template.calendarFlag != 0 && viewForNotes) || (template.bookmarkFlag != 0 && viewForBookmark) || ModuleStatusManager.isModuleInList(getActivity(), template.parentId) || ModuleStatusManager.isModuleInList(getActivity(), template.id) || viewForComments) {
            actionBar = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.action_bar, null);
            actionNotesView = (ViewGroup) actionBar.findViewById(R.id.action_bar_notes);
            actionFavouritesView = (ViewGroup) actionBar.findViewById(R.id.action_bar_favourites);
            actionTrackingView = (ViewGroup) actionBar.findViewById(R.id.action_bar_tracking);
            actionCommentsView = (ViewGroup) actionBar.findViewById(R.id.action_bar_comments);

            if (viewForComments) {
                actionCommentsView.setOnClickListener(new CommentsBadgeClickListener(this));

                ((ImageView)actionCommentsView.getChildAt(0)).setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.actionbar_comments, AppConfig.getInstance(getActivity()).getColor(8)));
                ((TextView) actionBar.findViewById(R.id.action_bar_comments_text)).setText(config.getString(82));
            }
            else {
                actionBar.removeView(actionCommentsView);
                actionCommentsView = null;
            }

            // Tracking shows when this template or its parent template is in ModuleStatusManager's
            // list; a visited module starts with the tinted tick.
            if (moduleState != null && (ModuleStatusManager.isModuleInList(getActivity(), template.parentId) || ModuleStatusManager.isModuleInList(getActivity(), template.id))) {
                if (moduleState.visited) {
                    ((ImageView)actionTrackingView.getChildAt(0)).setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.icon_tick, AppConfig.getInstance(getActivity()).getColor(8)));
                }
                ((TextView) actionBar.findViewById(R.id.action_bar_tracking_text)).setText(config.getString(64));
            }
            else {
                actionBar.removeView(actionTrackingView);
                actionTrackingView = null;
            }

            if (template.bookmarkFlag != 0 && viewForBookmark) {
                // The bookmark and notes slots read moduleState directly, so it must already have
                // been loaded by onCreateView.
                if (moduleState.bookmarked) {
                    ((ImageView)actionFavouritesView.getChildAt(0)).setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.actionbar_bookmark, AppConfig.getInstance(getActivity()).getColor(8)));
                }
                ((TextView) actionBar.findViewById(R.id.action_bar_favourites_text)).setText(config.getString(12));
                actionFavouritesView.setOnClickListener(new BookmarkClickListener(this));
            }
            else {
                actionBar.removeView(actionFavouritesView);
                actionFavouritesView = null;
            }

            if (template.calendarFlag != 0 && viewForNotes) {
                if (!TextUtils.isEmpty(moduleState.notes)) {
                    ((ImageView)actionNotesView.getChildAt(0)).setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.actionbar_notes, AppConfig.getInstance(getActivity()).getColor(8)));
                }
                ((TextView) actionBar.findViewById(R.id.action_bar_notes_text)).setText(config.getString(14));
                actionNotesView.setOnClickListener(new NotesClickListener(this));
            }
            else {
                actionBar.removeView(actionNotesView);
                actionNotesView = null;
            }
        }

        return actionBar;
    }

    /**
     * Needs the host activity and rootContainer from onCreateView.
     */
    public void hideKeyboard() {
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootContainer.getWindowToken(), 0);
    }

    /**
     * Clears the field so a second call does nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Replaces any earlier spinner, then adds a new one centred in the parent with 200 dp of top
     * padding. A failed add is only logged.
     */
    public void showProgressBar(ViewGroup parent) {
        if (loadingBar != null) {
            hideLoading();
        }

        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loadingBar = new ProgressBar(getContext());
        loadingBar.setPadding(0, DeviceUtils.dpToPx(200, getActivity()), 0, 0);
        try {
            parent.addView(loadingBar, loadingParams);
        }
        catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Removes the spinner from cachedView, which is where showLoading placed it; spinners added to
     * another parent through showProgressBar stay in place.
     */
    public void hideLoading() {
        if (loadingBar != null) {
            try {
                ((ViewGroup)cachedView).removeView(loadingBar);
            }
            catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    public void showLoading() {
        showProgressBar((ViewGroup)cachedView);
    }

    @Override
    public int getModuleId() {
        return moduleId;
    }

    @Override
    public int getTemplateId() {
        // Returns 0 until template is set, which setArguments relies on when template is still
        // null.
        return template == null ? 0 : template.id;
    }

    /**
     * The host activity must implement ActivityCallbacks; otherwise this cast throws.
     */
    public ActivityCallbacks getHostActivity() {
        return (ActivityCallbacks) getActivity();
    }

    public BaseActivity getNavigationHost() {
        return (BaseActivity) getActivity();
    }

    /**
     * Fills the builder for one template item and returns the modules it listed, or null when none
     * were shown. Kind 101 lists this module's children of template item.param and renders them by
     * code. Any other kind lists parent modules, where code 100 also merges in template 24 parents
     * and renders a schedule, and code 101 renders plain rows.
     */
    public ArrayList<ModuleRef> buildItemList(ItemListBuilder builder, TemplateItem item, AppConfig config, LayoutInflater inflater, ModuleRef module) {
        ModuleClickListener listener = new ModuleClickListener(this, item.param);
        ArrayList<ModuleRef> children = null;
        View viewResult;
        if (item.kind == 101) { // item is a child module
            children = ModuleQueries.getChildModulesByTemplate(getActivity(), module.getTemplateId(), module.getModuleId(), item.param);
            if (children == null || children.size() == 0) {
                return null;
            }

            switch (item.code) {
                case 100:
                    addImageItems(builder, inflater, config, listener, children);
                    break;

                case 101:
                    addThumbnailItems(builder, inflater, config, listener, children);
                    break;

                case 102:
                case 103:
                    addScheduleItems(builder, inflater, config, listener, children);
                    break;
                default:
                    break;
            }
        }
        else {
            children = ModuleQueries.getParentModules(getActivity(), module.getTemplateId(), module.getModuleId(), item.param);
            switch (item.code) {
                case 100:
                    if (children == null) {
                        // Parents of template 24 are always merged in for code 100, but rows are
                        // drawn only when item.param is not 24 itself.
                        children = ModuleQueries.getParentModules(getActivity(), module.getTemplateId(), module.getModuleId(), 24);
                    }
                    else {
                        children.addAll(ModuleQueries.getParentModules(getActivity(), module.getTemplateId(), module.getModuleId(), 24));
                    }

                    if (children != null && children.size() != 0 && item.param != 24) {
                        // Sorted with ScheduleComparator before rows are drawn, so the rows follow
                        // that order.
                        Collections.sort(children, new ScheduleComparator(getActivity()));
                        for (ModuleRef child: children) {
                            String subtitle = "";
                            ModuleRef grandParent = ModuleQueries.findParentModule(getActivity(), child.getTemplateId(), child.getModuleId());
                            int idResult = 0;
                            if (grandParent != null) {
                                // The row tag is the child's own id for template 22 children and
                                // the parent's id otherwise; for example, a template 22 child with
                                // id 7 is tagged 7, while any other child with parent id 4 is
                                // tagged 4. A child without a parent is tagged 0 and gets an empty
                                // subtitle.
                                idResult = child.getTemplateId() == 22 ? child.getModuleId() : grandParent.getModuleId();
                                ModuleRef greatGrandParent = grandParent;
                                // Climbs at most three more levels to find a template 21 ancestor;
                                // if none is found, or the chain ends, the highest module reached
                                // supplies the day.
                                for (int depth = 0; depth < 3 && greatGrandParent.getTemplateId() != 21; depth++) { // search up to three parents up
                                    ModuleRef parent = ModuleQueries.findParentModule(getActivity(),
                                            greatGrandParent.getTemplateId(), greatGrandParent.getModuleId());
                                    if (parent == null) {
                                        break;
                                    }
                                    greatGrandParent = parent;
                                }

                                // The subtitle's first line is the day formatted from value 2 of
                                // the highest ancestor reached, and its second line is the child's
                                // own time range.
                                subtitle = DateFormatter.formatDay(config.getValue(
                                        greatGrandParent.getTemplateId(),
                                        greatGrandParent.getModuleId(),
                                        2
                                ), false) + "\n" + DateFormatter.formatRange(child.getTemplateId(), child.getModuleId(), config);
                            }

                            viewResult = builder.addItem(inflater, config.getValue(child.getTemplateId(), child.getModuleId(), 1), subtitle, listener, idResult);
                            if (viewResult != null) {
                                ImageView image = (ImageView) viewResult.findViewById(R.id.list_image);
                                image.setImageResource(R.drawable.blank_schedule);
                            }
                        }
                    }
                    else {
                        // Nothing was drawn, so the caller gets null rather than the merged list.
                        children = null;
                    }
                    break;

                case 101:
                    // Code 101 draws one row per parent with values 1 and 2, each tagged with its
                    // own module id and showing a blank thumbnail.
                    if (children == null || children.size() == 0) {
                        children = null;
                    }
                    else {
                        for (ModuleRef child : children) {
                            viewResult = builder.addItem(inflater,
                                    config.getValue(child, 1),
                                    config.getValue(child, 2),
                                    listener, child.getModuleId());

                            if (viewResult != null) {
                                ImageView image = (ImageView) viewResult.findViewById(R.id.list_image);
                                image.setImageResource(R.drawable.blank_thumbnail);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        return children;
    }

    /**
     * Passing a Bundle selects Fragment.setArguments(Bundle) rather than the Object overload in
     * this class, so the ids end up in the fragment arguments that onCreateView reads.
     */
    public void setTemplateArguments(int templateId, int moduleId) {
        Bundle info = new Bundle();
        info.putInt("templateId", templateId);
        info.putInt("moduleId", moduleId);
        setArguments(info);
    }

    /**
     * Same rows as addImageItems: title and subtitle from values 1 and 2, tagged with the child
     * id, and a "t_"-prefixed thumbnail loaded over the blank placeholder.
     */
    public void addThumbnailItems(ItemListBuilder builder, LayoutInflater inflater, AppConfig config, View.OnClickListener listener, ArrayList<ModuleRef> items) {
        for (ModuleRef child: items) {
            View viewResult = builder.addItem(inflater,
                    config.getValue(child.getTemplateId(), child.getModuleId(), 1),
                    config.getValue(child.getTemplateId(), child.getModuleId(), 2),
                    listener, child.getModuleId());

            if (viewResult != null) {
                ImageView image = (ImageView) viewResult.findViewById(R.id.list_image);
                image.setImageResource(R.drawable.blank_thumbnail);
                String thumbnailName = config.getImageName(child.getTemplateId(), child.getModuleId(), 1);
                if (thumbnailName != null && thumbnailName.length() > 0) {
                    Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + "t_" + thumbnailName).into(image);
                }
            }
        }
    }

    /**
     * Returns null when nothing has been cached yet or the key was never used.
     */
    protected View getCachedView(int key) {
        return viewCache == null ? null : viewCache.get(key);
    }

    /**
     * The subtitle is the parent's title over the child's time range, or empty when the child has
     * no parent; the schedule placeholder is replaced by the "t_"-prefixed thumbnail when one
     * exists.
     */
    public void addScheduleItems(ItemListBuilder builder, LayoutInflater inflater, AppConfig config, View.OnClickListener listener, ArrayList<ModuleRef> items) {
        for (ModuleRef child: items) {
            String subtitle = "";
            ModuleRef grandParent = ModuleQueries.findParentModule(getActivity(), child.getTemplateId(), child.getModuleId());
            if (grandParent != null) {
                subtitle = config.getValue(grandParent.getTemplateId(), grandParent.getModuleId(), 1) + "\n" + DateFormatter.formatRange(child.getTemplateId(), child.getModuleId(), config);
            }

            View viewResult = builder.addItem(inflater,
                    config.getValue(child.getTemplateId(), child.getModuleId(), 1),
                    subtitle,
                    listener, child.getModuleId());

            if (viewResult != null) {
                ImageView image = (ImageView) viewResult.findViewById(R.id.list_image);
                image.setImageResource(R.drawable.blank_schedule);
                String thumbnailName = config.getImageName(child.getTemplateId(), child.getModuleId(), 1);
                if (thumbnailName != null && thumbnailName.length() > 0) {
                    Picasso.with(getActivity()).load(ApiEndpoints.imageBaseUrl + "t_" + thumbnailName).into(image);
                }
            }
        }
    }

    /**
     * Queries this fragment's own children of template item.param and lets ItemViewFactory build
     * each view by item.code. Each view gets the child id as its tag and a shared
     * ModuleClickListener; views the factory returns as null are skipped.
     */
    public void addDetailItems(ItemListBuilder builder, TemplateItem item, AppConfig config, LayoutInflater inflater, ModuleRef module) {
        ModuleClickListener listener = new ModuleClickListener(this, item.param);
        ArrayList<ModuleRef> items = ModuleQueries.getChildModulesByTemplate(getActivity(), template.id, moduleId, item.param);
        for (ModuleRef child: items) {
            View viewResult = ItemViewFactory.create(getActivity(), inflater, child, item.code);
            if (viewResult != null) {
                viewResult.setTag(child.getModuleId());
                viewResult.setOnClickListener(listener);
                viewResult.setClickable(true);
                viewResult.setBackgroundResource(R.drawable.list_selector);
                builder.addView(viewResult);
            }
        }
    }

    /**
     * Requires template to be set; the result is null-checked by loadSectionItems.
     */
    protected void loadParentTemplate() {
        parentTemplate = ContentNavigator.getTemplate(getActivity(), template.parentId);
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    protected void showSubheader(String title) {
        addSubheader(title);
    }

    /**
     * A granted permission adds this module to the calendar; a denial, or a SecurityException
     * raised despite the grant, shows the same short toast.
     */
    public void handleCalendarPermission(int result) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            try {
                CalendarEvents.add(getActivity(), getTemplateId(), getModuleId());
            }
            catch (SecurityException e) {
                Toast.makeText(getActivity(), getResources().getString(R.string.permission_unable_calendar), Toast.LENGTH_SHORT).show();
            }
        }
        else { // permission denied
            Toast.makeText(getActivity(), getResources().getString(R.string.permission_unable_calendar), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog for each template 900 module on the first visit, and on every visit when its
     * flag 2 is not enabled. A non-zero value under key 216 shows the module with that id under
     * template 216 instead of the 900 module itself.
     */
    protected void showModuleDialogs() {
        int dialogModuleId;
        for (ModuleRef moduleItem: moduleItems) {
            switch (moduleItem.getTemplateId()) {
                case 900:
                    if (!moduleState.viewed || !AppConfig.getInstance(getActivity()).isEnabled(moduleItem, 2)) {
                        dialogModuleId = AppConfig.getInstance(getActivity()).getIntValue(moduleItem, 216);
                        if (dialogModuleId == 0) {
                            new ModuleDialog(getActivity(), getHostActivity(), moduleItem).show();
                        }
                        else {
                            // show the module the value points to
                            new ModuleDialog(getActivity(), getHostActivity(), new ModuleRef(dialogModuleId, 216)).show();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Called from onCreateView only while viewed is false, so the status is saved once per module.
     */
    public void markViewed() {
        moduleState.viewed = true;
        moduleState.save(getActivity());
    }

    /**
     * A null message uses config string 7. Each call replaces the field, so dismissProgress only
     * closes the most recent dialog.
     */
    public void showProgress(String loading) {
        if (loading == null) {
            loading = AppConfig.getInstance(getActivity()).getString(7);
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(loading);
        progressDialog.show();
    }

    /**
     * Applies a status reply only when "response" is 200, and only to the views this page shows. A
     * visited flag ticks the tracking icon, and a cleared flag resets the stored visit. The
     * comment badge is highlighted when no latest comment is stored or the stored one sorts before
     * "latestCommentTime". The cached session panel gets header string 89 and a subheader string
     * from 90 to 94 for statuses 0 to 4.
     */
    protected void handleFetchResponse(JSONObject result) {
        try {
            if (result.getInt("response") == 200) {
                if (actionTrackingView != null && result.has("visited") && result.getBoolean("visited")) {
                    // Saves the visit first, then tints the tick; the guard above guarantees
                    // actionTrackingView exists for setScanTick.
                    markVisited();
                    setScanTick();
                }
                else if (result.has("visited") && !result.getBoolean("visited") && moduleState.visited) {
                    // A cleared visit puts the untinted icon back where the tracking view is shown.
                    markUnvisited();
                    if (actionTrackingView != null) {
                        ((ImageView)actionTrackingView.getChildAt(0)).setImageResource(R.drawable.icon_tick);
                    }
                }

                if (actionCommentsView != null && result.has("numComments")) {
                    boolean isIndicated = moduleState == null;
                    if (!isIndicated) {
                        String latest = result.getString("latestCommentTime");
                        if (moduleState != null && !TextUtils.isEmpty(moduleState.latestComment)) {
                            // The comparison is a plain string comparison, so both times need a
                            // format that sorts in time order; a stored "A" against a latest "B"
                            // counts as unseen.
                            if (moduleState.latestComment.compareTo(latest) < 0) {
                                isIndicated = true;
                            }
                        }
                        else {
                            isIndicated = true;
                        }
                    }
                    updateCommentsBadge(result.getInt("numComments"), isIndicated);
                }

                int sessionStatus;
                View panel = getCachedView(550);
                if (result.has("interactiveSessionStatus") && panel != null) {
                    sessionStatus = result.getInt("interactiveSessionStatus");
                    switch (sessionStatus) {
                        case 0:
                            ((TextView)panel.findViewById(R.id.is_button_subheader)).setText(AppConfig.getInstance(getActivity()).getString(90));
                            break;

                        case 1:
                            ((TextView)panel.findViewById(R.id.is_button_subheader)).setText(AppConfig.getInstance(getActivity()).getString(91));
                            break;

                        case 2:
                            ((TextView)panel.findViewById(R.id.is_button_subheader)).setText(AppConfig.getInstance(getActivity()).getString(92));
                            break;

                        case 3:
                            ((TextView)panel.findViewById(R.id.is_button_subheader)).setText(AppConfig.getInstance(getActivity()).getString(93));
                            break;

                        case 4:
                            ((TextView)panel.findViewById(R.id.is_button_subheader)).setText(AppConfig.getInstance(getActivity()).getString(94));
                            break;

                        default:
                            break;
                    }

                    // The indicator colour comes from InteractiveSession.optionColor for any
                    // status, including values outside 0 to 4, which leave the subheader text
                    // unchanged.
                    panel.findViewById(R.id.is_button_indicator).setBackgroundColor(InteractiveSession.optionColor(sessionStatus));
                    // Statuses 1 and 2 make the panel start a session, and status 3 makes it show
                    // results; other statuses add no click handler.
                    if (sessionStatus == 1 || sessionStatus == 2) {
                        panel.setClickable(true);
                        panel.setOnClickListener(new SessionStartClickListener(this));
                    }

                    if (sessionStatus == 3) {
                        panel.setClickable(true);
                        panel.setOnClickListener(new SessionResultClickListener(this));
                    }
                    ((TextView)panel.findViewById(R.id.is_button_header)).setText(AppConfig.getInstance(getActivity()).getString(89));
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Asks the status endpoint only about what this page shows: scans when tracking is visible and
     * not yet visited, comments when the comment slot exists, and the session when panel 550 is
     * cached. Nothing is sent when none applies. The reply comes back through JsonRequestCallback
     * on the thread pool executor.
     */
    protected void fetchStatus() {
        try {
            boolean scanStatus = actionTrackingView != null && moduleState != null && !moduleState.visited;
            boolean commentStatus = actionCommentsView != null;
            boolean sessionStatus = getCachedView(550) != null;
            if (scanStatus || commentStatus || sessionStatus) {
                JSONObject params = AppConfig.buildRequest(getActivity());
                params.put("checkScans", scanStatus);
                params.put("checkComments", commentStatus);
                params.put("checkInteractiveSession", sessionStatus);
                params.put("templateId", template.id);
                params.put("moduleId", moduleId);
                JsonRequestCallback requestCallback = new JsonRequestCallback(this, ApiEndpoints.statusEndpoint);
                requestCallback.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Reloads the status for this fragment's identity before changing it, so a moduleState
     * replaced by toggleBookmark for another identity is swapped back.
     */
    protected void markVisited() {
        moduleState = ModuleStatusManager.getStatus(getActivity(), this);
        moduleState.visited = true;
        moduleState.save(getActivity());
    }

    protected void markUnvisited() {
        moduleState = ModuleStatusManager.getStatus(getActivity(), this);
        moduleState.visited = false;
        moduleState.save(getActivity());
    }

    /**
     * Requires actionTrackingView to exist; its first child is tinted with config colour 8.
     */
    protected void setScanTick() {
        ((ImageView)actionTrackingView.getChildAt(0)).setImageBitmap(BitmapUtils.tintedBitmap(getActivity(), R.drawable.icon_tick, AppConfig.getInstance(getActivity()).getColor(8)));
    }

    /**
     * Empty hooks that subclasses override to react to a selected or acted-on row position.
     */
    protected void onItemSelected(int position) {

    }

    protected void onItemAction(int position) {

    }
}
