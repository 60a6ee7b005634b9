package au.com.welvavan.evie.Core.Page;

import android.support.v4.app.Fragment;

import au.com.welvavan.evie.Models.layout.ModuleRef;

/**
 * A request to open a module in the root content page, one level deeper.
 */
public class PageRequest {

    public Class<? extends Fragment> root;
    public int mode;
    public int pageIndex;
    public ModuleRef module;

    /**
     * Sets the root page class together with the mode it opens in. Until this is called, root is
     * null and mode is 0.
     */
    public void setRoot(Class<? extends Fragment> root, int mode) {
        this.root = root;
        this.mode = mode;
    }

    /**
     * Which page of the module's template to show.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setModule(ModuleRef module) {
        this.module = module;
    }
}
