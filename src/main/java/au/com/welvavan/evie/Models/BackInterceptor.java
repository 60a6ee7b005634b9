package au.com.welvavan.evie.Models;

/**
 * A visible fragment that may consume a back press before the host activity handles it.
 */
public interface BackInterceptor {

    /** True when the press was handled. */
    boolean handleBackPressed();
}
