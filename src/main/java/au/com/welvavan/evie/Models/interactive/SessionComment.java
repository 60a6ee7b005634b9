/*
 * Plain holder for one displayed comment; created holds the formatted time or an empty string.
 */
package au.com.welvavan.evie.Models.interactive;

public class SessionComment {

    public String comment;
    public String profileName;
    public String created;

}
