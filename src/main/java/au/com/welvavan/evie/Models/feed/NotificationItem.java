package au.com.welvavan.evie.Models.feed;

/**
 * A notification of the feed: another profile's comment on a thread the user wrote in; tapping it
 * opens that profile (profileId).
 */
public class NotificationItem extends Comment {
}
