package au.com.welvavan.evie.Models.feed;

import java.util.ArrayList;

/**
 * A thread of the activity feed: the comments on a module, or (template 0) a status with its
 * comments; it holds the latest of its totalComments comments.
 */
public class FeedThread {

    public int moduleId;
    public int templateId;
    /**
     * Can exceed comments.size(), because only the latest comments are held.
     */
    public int totalComments;
    public ArrayList<Comment> comments = new ArrayList<>();
}
