/*
 * Plain holder for one answer option: its server id, its text and its current vote count.
 */
package au.com.welvavan.evie.Models.interactive;

public class QuestionOption {

    public int optionId;
    public int votes;
    public String text;


}
