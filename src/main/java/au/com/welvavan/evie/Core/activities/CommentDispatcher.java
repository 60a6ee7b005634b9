package au.com.welvavan.evie.Core.activities;

import au.com.welvavan.evie.Core.ContentArguments;
import au.com.welvavan.evie.Core.ContentNavigator;

/**
 * Opens the native comments page of a module: the activity feed module (template 220, module 1)
 * with the module as its current template and module, one level above the given stack id.
 */
class CommentDispatcher {

    /** The native comments page: the activity feed. */
    static final int FEED_TEMPLATE = 220;

    CommentDispatcher(BaseActivity activity, BaseActivity callbacks, int templateId, int moduleId, int stackId) {
        ContentArguments arguments = new ContentArguments();
        // Both ids are passed as strings inside the arguments.
        arguments.values.put("currentTemplateId", String.valueOf(templateId));
        arguments.values.put("currentModuleId", String.valueOf(moduleId));
        // The target is always the feed page, module 1. The commented module travels only in the
        // arguments.
        ContentNavigator.navigate(activity, callbacks, FEED_TEMPLATE, 1, arguments, stackId, 0);
    }
}
