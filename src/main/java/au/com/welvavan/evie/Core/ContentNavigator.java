package au.com.welvavan.evie.Core;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import au.com.welvavan.evie.Core.activities.CoreLayoutFragment;
import au.com.welvavan.evie.Core.activities.ModuleScreen;
import au.com.welvavan.evie.Core.activities.RefreshModuleScreen;
import au.com.welvavan.evie.Core.activities.WebContentScreen;
import au.com.welvavan.evie.Core.contacts.CrisisResponseScreen;
import au.com.welvavan.evie.Core.contacts.GoPackFragment;
import au.com.welvavan.evie.Core.contacts.TeamRiskScreen;
import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ContactActions;
import au.com.welvavan.evie.Models.Logger;
import au.com.welvavan.evie.Models.layout.ModuleQueries;
import au.com.welvavan.evie.Models.layout.ModuleRef;
import au.com.welvavan.evie.fragments.FeedFragment;
import au.com.welvavan.evie.fragments.LeaderboardFragment;
import au.com.welvavan.evie.fragments.MapFragment;
import au.com.welvavan.evie.fragments.PointsFragment;
import au.com.welvavan.evie.fragments.VotingFragment;
import au.com.welvavan.evie.fragments.GalleryFragment;
import au.com.welvavan.evie.fragments.LicenceFragment;
import au.com.welvavan.evie.fragments.SocialMediaFragment;
import au.com.welvavan.evie.fragments.WayfindingSelectorFragment;

import com.google.gson.Gson;

/**
 * Maps template ids to the app's page classes and opens module content in the host's page stack.
 */
public class ContentNavigator {

    /** The wayfinding venues' template. */
    static final int WAYFINDING = 160;
    /** Voting on the questions of the interactive session with the module's id. */
    static final int VOTING = 180;
    /** The social media page; its module is the mode of its config values (135, mode, key). */
    static final int SOCIAL_MEDIA = 135;
    /** The project's image gallery. */
    static final int GALLERY = 136;
    /** The licences of the libraries the app ships. */
    static final int LICENCES = 137;
    /** A place page (MapFragment.setPlace): its values 42 (layout type), 43 and 44 (CSS and body). */
    static final int PLACE = 10;
    /** A map page: its values 1 (name) and 112 (the page's URL). */
    static final int MAP = 165;
    /** The native leaderboard. */
    static final int LEADERBOARD = 234;
    /** The leaderboard and achievements web pages. */
    static final int POINTS = 235;
    /** A web page of the server; its module's value WebContentScreen.PAGE_PATH is the page's path. */
    static final int WEB_CONTENT = 40;
    /** A module page whose lists refresh from the server when pulled down. */
    static final int REFRESHABLE = 42;
    /** The content id of the web profile and delegate page. */
    static final int WEB_PROFILE = 125;
    /** The activity feed, also the native comments page (BaseActivity.openComment). */
    static final int FEED = 220;
    /** The crisis response plan, over every checklist item of this template. */
    static final int CRISIS_RESPONSE = 602;
    /** The go pack category of the crisis checklist: where the go pack is kept. */
    static final int GO_PACK = 605;
    /** The team risk assessment: members and their options (612) of each checklist (611). */
    static final int TEAM_RISK = 610;
    /** Content action 107's page: the named module's children of this template. */
    static final int CHILD_LIST = 201;
    /** Content action 108's page: the named module's value 150. */
    static final int MODULE_TEXT = 96;

    /**
     * Opens the page of the module's template one level above pageIndex; a template with no page
     * class of its own opens as a module page, a web page (40), a pull-to-refresh page (42), the
     * feed (220), the crisis response plan (602) or the team risk assessment (610). A ModuleRef
     * argument, from content actions 107 and 108, opens their page of that module.
     */
    public static void navigate(Context context, ActivityCallbacks callbacks, int templateId, int moduleId, Object arguments, int pageIndex, int mode) {
        // A ModuleRef argument bypasses the template switch; there templateId only picks between
        // MODULE_TEXT and CHILD_LIST behaviour.
        if (arguments instanceof ModuleRef) {
            openActionPage(context, callbacks, templateId, (ModuleRef) arguments, pageIndex);
            return;
        }
        // Stays null for templates with no case below, which then get a CoreLayoutFragment page.
        Fragment page = null;
        switch (templateId) {
            case WAYFINDING:
                WayfindingSelectorFragment selector = new WayfindingSelectorFragment();
                selector.setModuleId(moduleId);
                page = selector;
                break;
            case VOTING:
                VotingFragment voting = new VotingFragment();
                // The session id is the module id as text; the second argument is the module's
                // value 1.
                voting.setSession(Integer.toString(moduleId), AppConfig.getInstance(context).getValue(templateId, moduleId, 1));
                page = voting;
                break;
            case SOCIAL_MEDIA:
                SocialMediaFragment social = new SocialMediaFragment();
                // For social media the module id is passed as the mode.
                social.setMode(moduleId);
                page = social;
                break;
            case GALLERY:
                page = new GalleryFragment();
                break;
            case LICENCES:
                page = new LicenceFragment();
                break;
            case GO_PACK:
                page = new GoPackFragment();
                break;
            case LEADERBOARD:
                LeaderboardFragment leaderboard = new LeaderboardFragment();
                // New pages sit one level above the page they are opened from, while openPage
                // receives the current pageIndex.
                leaderboard.setPageIndex(pageIndex + 1);
                page = leaderboard;
                break;
            case PLACE:
            case MAP:
            case POINTS:
                // POINTS gets a PointsFragment, which gets neither a place nor a map source below.
                MapFragment map = templateId == POINTS ? new PointsFragment() : new MapFragment();
                map.setModuleIdValue(moduleId);
                if (templateId == PLACE) {
                    map.setPlace(new ModuleRef(moduleId, templateId));
                } else if (templateId == MAP) {
                    // Map pages take their name (value 1) and URL (value 112) from the project
                    // data.
                    map.setMapSource(AppConfig.getInstance(context).getValue(templateId, moduleId, 1), AppConfig.getInstance(context).getValue(templateId, moduleId, 112));
                }
                page = map;
                break;
        }
        if (page == null) {
            // Any template not named in this chain opens as a plain ModuleScreen.
            CoreLayoutFragment screen = templateId == WEB_CONTENT ? new WebContentScreen()
                    : templateId == REFRESHABLE ? new RefreshModuleScreen()
                    : templateId == FEED ? new FeedFragment()
                    : templateId == CRISIS_RESPONSE ? new CrisisResponseScreen()
                    : templateId == TEAM_RISK ? new TeamRiskScreen() : new ModuleScreen();
            // getTemplate never returns null; missing or unreadable layouts come back empty.
            screen.setTemplate(getTemplate(context, templateId), moduleId);
            // Null arguments are not passed on, so the screen keeps whatever arguments it already
            // has.
            if (arguments != null) {
                screen.setArguments(arguments);
            }
            screen.setPageIndex(pageIndex + 1);
            page = screen;
        }
        // A module flagged 4 opens once its required sessions (22) and links (86) are visited.
        if (ModuleQueries.isFlag4Set(context, templateId, moduleId)) {
            // The gate receives the finished page; returning here means a flagged module opens
            // only through the gate, never through openPage below.
            new RequirementGate(context, callbacks, new ModuleRef(moduleId, templateId), page, pageIndex).execute();
            return;
        }
        callbacks.openPage(page, pageIndex, true);
    }

    /**
     * The page of a content action about the module: CHILD_LIST lists its children of that
     * template, each row opening its child's page; MODULE_TEXT shows its value 150, as a web page
     * where the value is a URL, else as the page's text under the module's name.
     */
    static void openActionPage(Context context, ActivityCallbacks callbacks, int templateId, ModuleRef module, int pageIndex) {
        AppConfig config = AppConfig.getInstance(context);
        String text = config.getValue(module, 150);
        // Only MODULE_TEXT whose value 150 contains "://" opens as a web page; CHILD_LIST always
        // builds a list.
        if (templateId == MODULE_TEXT && text.contains("://")) {
            // The context must be an Activity on this path, or the cast throws ClassCastException.
            ContactActions.openEmbeddedWeb((Activity) context, config.getValue(module, 1), text, pageIndex);
            return;
        }
        // First item shows the module's value 1 (its name); the second shows value 150 for
        // MODULE_TEXT, or the children of template 201 for CHILD_LIST.
        ModuleTemplate layout = new Gson().fromJson("{\"items\":[{\"code\":100,\"kind\":100,\"param\":1},"
                + (templateId == MODULE_TEXT ? "{\"code\":101,\"kind\":100,\"param\":150}]}"
                : "{\"code\":101,\"kind\":101,\"param\":" + CHILD_LIST + "}]}"), ModuleTemplate.class);
        // Uses the module's own template, not the action's, so the layout's items are read against
        // that module's values.
        layout.id = module.getTemplateId();
        ModuleScreen screen = new ModuleScreen();
        screen.setTemplate(layout, module.getModuleId());
        screen.setPageIndex(pageIndex + 1);
        callbacks.openPage(screen, pageIndex, true);
    }

    /**
     * The template's layout from the project data (config type "template", JSON); an empty layout
     * with the id when the data has none.
     */
    public static ModuleTemplate getTemplate(Context context, int templateId) {
        ModuleTemplate template = null;
        String json = AppConfig.getInstance(context).getTemplateJson(templateId);
        try {
            // Gson returns null for null or empty JSON; parse errors are logged, and both cases
            // fall through to an empty template.
            template = new Gson().fromJson(json, ModuleTemplate.class);
        } catch (Exception e) {
            Logger.error("Template " + templateId + ": " + e.getMessage());
        }
        if (template == null) {
            template = new ModuleTemplate();
        }
        // The id is always overwritten with the requested template, even when the JSON carries
        // another.
        template.id = templateId;
        return template;
    }

    /** The page class that shows a module's content. */
    public static Class<? extends Fragment> getRootContent() {
        return ModuleScreen.class;
    }

    /** The page class for a content id (125: the web profile and delegate page); null for others. */
    public static Class<? extends Fragment> resolve(Context context, int contentId) {
        // Only content id 125 has a page class here; every other id yields null.
        return contentId == WEB_PROFILE ? WebContentScreen.class : null;
    }
}
