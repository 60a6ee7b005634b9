/*
 * Backs a ListView of session comments, filling one inflated row per comment with its profile
 * name, text and creation time. The caller swaps in a new list through updateComments and passes
 * the ListView. The adapter then uses the old item count and the last visible row to decide
 * whether the list should follow new items to the bottom, before notifyDataSetChanged redraws it.
 */
package au.com.welvavan.evie.Models.interactive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    private ArrayList<SessionComment> comments;
    /**
     * Size of the list most recently handed in; it is read only to tell whether the last row was
     * showing before a swap.
     */
    private int count;

    /**
     * The list must be non-null here, because its size is read at once.
     */
    public CommentAdapter(ArrayList<SessionComment> comments) {
        this.comments = comments;
        count = comments.size();
    }

    public void updateComments(ArrayList<SessionComment> newComments, ListView listView) {
        boolean isScrolling = false;
        int lastVisible = listView.getLastVisiblePosition();
        // The user counts as following the list when the last row of the old list is visible. For
        // example, with 10 old comments and a last visible position of 9, the list keeps scrolling
        // to new comments. With a last visible position of 6, the list stays put.
        if (lastVisible == (count - 1)) {
            isScrolling = true;
        }

        if (isScrolling) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }

        // The count is updated only after the old value has been compared, so the next call judges
        // against this list.
        comments = newComments;
        count = newComments.size();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionComment comment = comments.get(position);
        // Rows are recycled: a new row is inflated only when no old view is offered, and every
        // text is set again either way.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.interactive_session_comment_list, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.list_title);
        textView.setText(comment.profileName);
        textView = (TextView) convertView.findViewById(R.id.list_subtitle);
        textView.setText(comment.comment);
        textView = (TextView) convertView.findViewById(R.id.list_right);
        textView.setText(comment.created);
        return convertView;
    }
}
