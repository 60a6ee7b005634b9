package au.com.welvavan.evie.Models;

/**
 * What a web page offers beyond a content page: the ends of its page's life.
 */
public interface WebCallbacks {

    /**
     * Each method is one way the page's life ends; implementers handle all four.
     */
    void onFinish();

    void onError();

    void onBack();

    void onClose();
}
