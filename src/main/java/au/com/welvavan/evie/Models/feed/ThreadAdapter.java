package au.com.welvavan.evie.Models.feed;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppConfig;
import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;

/**
 * Rows of feed threads. A status thread (template 0) shows the poster and the status over its
 * comments; a module thread shows the latest commenter and the module's name over its comments.
 * Taps on the poster (tagged with the first Comment) and on the row (tagged with the FeedThread)
 * go to the subclass's onClick.
 */
public abstract class ThreadAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private ArrayList<FeedThread> threads = new ArrayList<>();

    public ThreadAdapter(Context context) {
        this.context = context;
    }

    public void setThreads(ArrayList<FeedThread> threads) {
        // Replaces the list outright; the notify call redraws every visible row.
        this.threads = threads;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public FeedThread getItem(int position) {
        return threads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.feed_thread, parent, false);
        FeedThread thread = getItem(position);
        // Every thread needs at least one comment; an empty list throws here.
        Comment first = thread.comments.get(0);
        TextView author = (TextView) row.findViewById(R.id.feed_thread_author);
        author.setText(first.profileName);
        // The tag type lets onClick tell an author tap (a Comment) from a row tap (a FeedThread).
        author.setTag(first);
        author.setOnClickListener(this);
        ((TextView) row.findViewById(R.id.feed_thread_time)).setText(DateUtils.getRelativeTimeSpanString(first.date.getTime()));
        // Template 0 marks a status thread.
        boolean status = thread.templateId == 0;
        ((TextView) row.findViewById(R.id.feed_thread_text)).setText(status ? first.text
                : AppConfig.getInstance(context).getValue(thread.templateId, thread.moduleId, 1));
        StringBuilder comments = new StringBuilder();
        // A status thread skips comment 0, already shown above as the status; a module thread
        // lists all of its comments.
        for (int i = status ? 1 : 0; i < thread.comments.size(); i++) {
            Comment comment = thread.comments.get(i);
            comments.append(comment.profileName).append(": ").append(comment.text).append('\n');
        }
        // Counts totalComments, not just those held. With 3 held of 10, the line is the plural for
        // 10.
        comments.append(context.getResources().getQuantityString(R.plurals.feed_comments, thread.totalComments, thread.totalComments));
        ((TextView) row.findViewById(R.id.feed_thread_comments)).setText(comments);
        // The row's tag is reset on every bind, since a recycled row may have shown another
        // thread.
        row.setTag(thread);
        row.setOnClickListener(this);
        return row;
    }
}
