/*
 * Holds one question and its answer options; votes are summed across the options or overwritten
 * per option id.
 */
package au.com.welvavan.evie.Models.interactive;

import java.util.ArrayList;

public class SessionQuestion {

    public int id;
    public int type;
    public String text;
    public int correctAnswerId;
    public ArrayList<QuestionOption> options;

    public SessionQuestion() {
        this.options = new ArrayList<QuestionOption>();
    }

    /**
     * Returns 0 when there are no options.
     */
    public int getTotalVotes() {
        int voteCount = 0;
        for (QuestionOption option : options) {
            voteCount += option.votes;
        }
        return voteCount;
    }

    /**
     * Only the first option with a matching id is changed; an unknown id leaves every count as it
     * was.
     */
    public void setVotes(int voteCount, int optionId) {
        for (QuestionOption option : options) {
            if (option.optionId == optionId) {
                option.votes = voteCount;
                return;
            }
        }
    }
}
