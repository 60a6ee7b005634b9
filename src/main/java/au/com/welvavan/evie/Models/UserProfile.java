package au.com.welvavan.evie.Models;

/**
 * One profile of a profile list (ProfilesFetchTask): three lines of text, the public profile id,
 * the image file name, and whether it is the signed-in user's own profile.
 */
public class UserProfile {

    public String lineOne;
    public String lineTwo;
    public String lineThree;
    public String profileId;
    public String image;
    /**
     * Set for the signed-in user's own entry; every other profile keeps false.
     */
    public boolean isMe;
}
