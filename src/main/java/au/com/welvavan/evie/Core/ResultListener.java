package au.com.welvavan.evie.Core;

/**
 * Told when a module's rules have been evaluated, and when a rule asks to go to another page.
 */
public interface ResultListener {

    /**
     * Called once all the module's rules have been evaluated.
     */
    void onComplete();

    /**
     * Together, the two ids name the page the rule asks for.
     */
    void onGoToPage(int templateId, int moduleId);
}
