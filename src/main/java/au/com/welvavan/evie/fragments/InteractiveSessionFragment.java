/*
 * Reads the session id, name and page index from its arguments, which setSession must set before
 * the view is built. It then builds the page from the interactive_session layout. The
 * SessionPoller it creates holds the session and its comments. The poller runs only between
 * onResume and onPause and calls back onQuestionChanged, onSessionUpdated and onSessionError.
 * onQuestionChanged builds one empty row per option, and onSessionUpdated fills those rows with
 * text and vote counts, so results show only once both have run.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.ActivityCallbacks;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.interactive.CommentAdapter;
import au.com.welvavan.evie.Models.interactive.InteractiveSession;
import au.com.welvavan.evie.Models.interactive.QuestionOption;
import au.com.welvavan.evie.Models.interactive.SessionListener;
import au.com.welvavan.evie.Models.interactive.SessionPoller;
import au.com.welvavan.evie.Models.interactive.SessionQuestion;
import au.gov.qld.qfes.cgesdeploy.R;

/**
 * The live interactive session of a module: polls it while shown and displays its status, the
 * current question with the votes of each option, and the comments. While voting is open, Vote
 * opens VotingFragment for the session one page deeper; a finished session (status 3) marks the
 * question's correct answer among the results.
 */
public class InteractiveSessionFragment extends Fragment implements SessionListener, View.OnClickListener {

    /**
     * Created in onCreateView, so onResume relies on the view having been built first.
     */
    SessionPoller poller;
    TextView statusText;
    TextView questionText;
    LinearLayout optionList;
    View voteButton;
    ListView commentList;
    CommentAdapter commentAdapter;

    /**
     * The session to show and the page index of this page; kept in the arguments so that a
     * recreated page shows the same session.
     */
    public void setSession(int sessionId, String sessionName, int pageIndex) {
        // A fresh Bundle replaces any earlier arguments; onCreateView reads them without a null
        // check, so this call is needed before the page is shown.
        Bundle arguments = new Bundle();
        arguments.putInt("sessionId", sessionId);
        arguments.putString("sessionName", sessionName);
        arguments.putInt("pageIndex", pageIndex);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.interactive_session, container, false);
        AppConfig config = AppConfig.getInstance(getActivity());
        TextView name = (TextView) root.findViewById(R.id.session_name);
        name.setText(getArguments().getString("sessionName"));
        name.setBackgroundColor(config.getColor(8));
        name.setTextColor(config.getColor(9));
        statusText = (TextView) root.findViewById(R.id.session_status);
        statusText.setText(config.getString(7));
        questionText = (TextView) root.findViewById(R.id.session_question);
        optionList = (LinearLayout) root.findViewById(R.id.session_options);
        voteButton = root.findViewById(R.id.session_vote);
        voteButton.setOnClickListener(this);
        commentList = (ListView) root.findViewById(R.id.session_comments);
        poller = new SessionPoller(getActivity(), getArguments().getInt("sessionId"));
        // The adapter starts from the poller's comment list; onSessionUpdated refreshes it from
        // each update.
        commentAdapter = new CommentAdapter(poller.getComments());
        commentList.setAdapter(commentAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set before polling starts, so the first result has somewhere to go;
        // onPause reverses this order.
        poller.setListener(this);
        poller.startFast();
    }

    @Override
    public void onPause() {
        poller.stop();
        poller.setListener(null);
        super.onPause();
    }

    /** Builds a row for each option of the new question. */
    @Override
    public void onQuestionChanged(int questionId) {
        SessionQuestion question = poller.getSession().question;
        optionList.removeAllViews();
        questionText.setText(question == null ? "" : question.text);
        // The null check sits in the loop condition, so a session with no question clears the rows
        // and the question text and adds none.
        for (int i = 0; question != null && i < question.options.size(); i++) {
            TextView row = new TextView(getActivity());
            row.setBackgroundColor(InteractiveSession.optionColor(i));
            row.setTextColor(0xff2d2d2d);
            row.setPadding(24, 16, 24, 16);
            optionList.addView(row);
        }
    }

    @Override
    public void onSessionUpdated(InteractiveSession session) {
        // The status text is config string 90 plus the status, e.g. status 3 reads string 93.
        statusText.setText(AppConfig.getInstance(getActivity()).getString(90 + session.status));
        voteButton.setVisibility(session.allowVoting ? View.VISIBLE : View.GONE);
        SessionQuestion question = session.question;
        // Bounded by both the option count and the row count, so an update whose question has more
        // options than the built rows fills only the existing rows.
        for (int i = 0; question != null && i < question.options.size() && i < optionList.getChildCount(); i++) {
            QuestionOption option = question.options.get(i);
            // The tick mark is added only when the status is 3 and the option's id equals the
            // question's correct answer id.
            boolean correct = session.status == 3 && option.optionId == question.correctAnswerId;
            ((TextView) optionList.getChildAt(i)).setText(option.text + ": " + option.votes + (correct ? " \u2713" : ""));
        }
        commentAdapter.updateComments(session.comments, commentList);
    }

    @Override
    public void onSessionError() {
        statusText.setText(R.string.session_error);
    }

    /** Vote: the session's questions in VotingFragment, one page deeper. */
    @Override
    public void onClick(View v) {
        VotingFragment voting = new VotingFragment();
        // VotingFragment takes the session id as a string, so the stored int is converted.
        voting.setSession(Integer.toString(getArguments().getInt("sessionId")), getArguments().getString("sessionName"));
        ((ActivityCallbacks) getActivity()).openPage(voting, getArguments().getInt("pageIndex"), true);
    }
}
