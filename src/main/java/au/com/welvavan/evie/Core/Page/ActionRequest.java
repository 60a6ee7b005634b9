package au.com.welvavan.evie.Core.Page;

import android.support.v4.app.Fragment;

/**
 * A request to open a content page (such as the web profile page) for an item, one level deeper.
 */
public class ActionRequest {

    public Class<? extends Fragment> target;
    public int mode;
    public String itemId;
    public int stackId;

    /**
     * Sets the page class together with the mode it opens in. Until this is called, target is null
     * and mode is 0.
     */
    public void setTarget(Class<? extends Fragment> target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * The stack id of the page the request comes from.
     */
    public void setStackId(int stackId) {
        this.stackId = stackId;
    }
}
