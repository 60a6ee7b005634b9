/*
 * Hosts the project's menu in one container, with every page stacked above it on the fragment back
 * stack. Each request-based openPage creates the page class, sets its arguments and its page
 * index, then passes it to the fragment openPage. That method trims the back stack, hides the
 * visible pages and adds the new page as one entry. popToRoot and goBack unwind the stack.
 */
package au.com.welvavan.evie;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;
import android.widget.Toast;

import au.com.welvavan.evie.Core.Page.ActionRequest;
import au.com.welvavan.evie.Core.Page.PageRequest;
import au.com.welvavan.evie.Core.activities.BaseActivity;
import au.com.welvavan.evie.Core.activities.CoreLayoutFragment;
import au.com.welvavan.evie.Core.activities.SyncFragment;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * The main activity: the project's menu, with a stack of pages over it. A page opened from stack
 * id n sits at depth n + 1; the pages deeper than n are closed first.
 */
public class MainActivity extends BaseActivity {

    /**
     * True from an onCreate given saved state until the first onResume, so isRestoring lets pages
     * tell a rebuild from a fresh open.
     */
    private boolean restoring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restoring = savedInstanceState != null;
        // The menu and every page go into this one container, looked up by its id.
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.main_content);
        super.onCreate(savedInstanceState);
        setContentView(content);
        // After a restore the fragment manager brings back the fragments it saved, so the menu is
        // added, and the push-token task started, only on a fresh start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main_content, new SyncFragment(), "MenuFragment")
                    .commitNow();
            new PushTokenTask(this).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoring = false;
    }

    @Override
    public void openPage(Fragment fragment, int stackId, boolean animate) {
        FragmentManager manager = getFragmentManager();
        // Example: opening from stack id 1 with three pages stacked pops two, leaving one, so the
        // new page lands at depth 2; a negative id counts as 0, and the loop also stops when a pop
        // finds nothing.
        while (manager.getBackStackEntryCount() > Math.max(stackId, 0)
                && manager.popBackStackImmediate()) {
            // pops one page a turn
        }
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setTransition(android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // The pages below are hidden rather than removed, so popping this entry shows the one
        // beneath again as it was.
        for (android.app.Fragment shown : manager.getFragments()) {
            if (shown.getId() == R.id.main_content && !shown.isHidden()) {
                transaction.hide(shown);
            }
        }
        transaction.add(R.id.main_content, fragment)
                .addToBackStack(null)
                .commit();
        // Runs the commit at once, so the page is in place when openPage returns.
        manager.executePendingTransactions();
    }

    @Override
    public void openPage(ActionRequest request, int stackId, boolean animate) {
        Fragment page = newPage(request.target);
        if (page != null) {
            Bundle arguments = new Bundle();
            // The arguments carry the request's own stackId; the stackId parameter only decides
            // where the page sits.
            arguments.putString("itemId", request.itemId);
            arguments.putInt("stackId", request.stackId);
            page.setArguments(arguments);
            if (page instanceof CoreLayoutFragment) {
                ((CoreLayoutFragment) page).setPageIndex(request.stackId);
            }
            openPage(page, stackId, animate);
        }
    }

    @Override
    public void openPage(PageRequest request, int stackId, boolean animate) {
        Fragment page = newPage(request.root);
        if (page != null) {
            Bundle arguments = new Bundle();
            arguments.putInt("templateId", request.module.getTemplateId());
            arguments.putInt("moduleId", request.module.getModuleId());
            arguments.putInt("pageIndex", request.pageIndex);
            page.setArguments(arguments);
            if (page instanceof CoreLayoutFragment) {
                ((CoreLayoutFragment) page).setPageIndex(request.pageIndex);
            }
            openPage(page, stackId, animate);
        }
    }

    /** A new page of the class; a toast when the class is not available. */
    private Fragment newPage(Class<? extends Fragment> pageClass) {
        // Any failure to create the page, such as a missing public no-argument constructor, gives
        // null, and the caller then opens nothing.
        try {
            return pageClass.newInstance();
        } catch (Exception e) {
            Toast.makeText(this, "This page is not available", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    @Override
    public boolean isRestoring() {
        return restoring;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void popToRoot() {
        // Popping inclusively from the first entry removes every page and leaves only the menu.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void goBack(Fragment fragment) {
        // Always drops the top page; the fragment passed in is not used.
        getFragmentManager().popBackStackImmediate();
    }
}
