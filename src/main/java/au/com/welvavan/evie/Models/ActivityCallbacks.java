package au.com.welvavan.evie.Models;

import android.support.v4.app.Fragment;

import au.com.welvavan.evie.Core.Page.ActionRequest;
import au.com.welvavan.evie.Core.Page.PageRequest;

/**
 * What pages, dialogs and the web bridge ask of the host activity: its page stack, dialogs and
 * the app-wide actions.
 */
public interface ActivityCallbacks {

    void showProgress(String message, boolean canCancel);

    void hideProgress();

    void showOkDialog(String title, String message);

    void openComment(int templateId, int moduleId, int stackId);

    void openCommentById(String commentId, int stackId);

    void goToProject(String projectId);

    void onMenuChanged();

    /** Opens the request's target one level above the given stack id. */
    void openPage(ActionRequest request, int stackId, boolean animate);

    /** Opens the request's module page one level above the given stack id. */
    void openPage(PageRequest request, int stackId, boolean animate);

    /** Opens the fragment one level above the given stack id, dropping the pages above that. */
    void openPage(Fragment fragment, int stackId, boolean animate);

    /**
     * True while the host is being rebuilt from saved state; MainActivity clears it in onResume.
     */
    boolean isRestoring();

    boolean isFullScreen();

    /**
     * Closes every page, leaving the menu.
     */
    void popToRoot();

    /**
     * MainActivity ignores the fragment and pops the top page.
     */
    void goBack(Fragment fragment);
}
