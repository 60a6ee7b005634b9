package au.com.welvavan.evie.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import au.gov.qld.qfes.cgesdeploy.R;

import java.util.ArrayList;

/**
 * A base adapter that adds section header views above the first item of each section.
 *
 */
public abstract class SectionAdapter extends BaseAdapter implements SectionHeaderSource {

    /**
     * Views taken out of recycled rows. Each row is a wrapper holding either header + item or
     * divider + item.
     */
    private ArrayList<View> headerViews = new ArrayList<View>();
    private ArrayList<View> dividerViews = new ArrayList<View>();
    private ArrayList<ViewWrapper> wrapperPool = new ArrayList<ViewWrapper>();

    private Context context;
    private Drawable dividerDrawable;
    private int dividerHeight;

    public SectionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Get the context in which this adapter is being used.
     * @return The context of this adapter.
     */
    public Context getContext() {
        return context;
    }

    /** Wrap view to keep it easily distinguishable from other views. */
    private View wrapWithDivider(View view) {
        // The ids let recycleRow find the item, header and divider inside a recycled wrapper.
        view.setId(R.id.list_item_view);

        // Attempt to obtain a wrapper from the recycler.
        ViewWrapper wrapper = null;

        // Pools hand out their oldest entry first.
        if (wrapperPool.size() > 0) {
            wrapper = wrapperPool.remove(0);
        }

        // No wrapper was recycled, create a new one.
        if (wrapper == null) {
            wrapper = new ViewWrapper(context);
        }

        // Reuse a recycled divider view if available.
        View divider = null;

        if (dividerViews.size() > 0) {
            divider = dividerViews.remove(0);
        }

        // Only new dividers get layout params, so recycled ones keep the height they were built
        // with. The drawable is reapplied on every reuse.
        if (divider == null) {
            divider = new View(context);
            divider.setId(R.id.divider_view);
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    dividerHeight));
        }

        // Apply divider drawable to divider view.
        divider.setBackgroundDrawable(dividerDrawable);

        return wrapper.wrapViews(divider, view);

    }

    /** Wrap view to keep it easily distinguishable from other views. */
    private View wrapItem(View header, View item) {
        item.setId(R.id.list_item_view);

        // Attempt to obtain the header wrapper from the recycler.
        ViewWrapper wrapper = null;

        if (wrapperPool.size() > 0) {
            wrapper = wrapperPool.remove(0);
        }

        // No header wrapper was recycled, create a new one.
        if (wrapper == null) {
            wrapper = new ViewWrapper(context);
        }

        // A clickable header takes its own taps, so they don't count as a row click. Making it
        // non-focusable leaves focus with the row.
        header.setClickable(true);
        header.setFocusable(false);
        return wrapper.wrapViews(header, item);

    }

    /**
     * Takes a recycled row apart: the header and divider go back to their pools and the container
     * is pooled as a wrapper. Clearing the container frees the child views, which can have only
     * one parent, for reuse elsewhere. Returns the item view, or null when there is no recycled
     * row.
     */
    private View recycleRow(View view) {
        // Remove all section views
        View content = null;
        if (view != null) {
            // A recycled row is always a wrapper from this adapter, so it is a LinearLayout.
            ViewGroup container = (ViewGroup) view;
            View header = container.findViewById(R.id.header_view);

            if (header != null) {
                // Made visible again so a reused header never starts hidden.
                header.setVisibility(View.VISIBLE);
                headerViews.add(header);
            }

            View divider = container.findViewById(R.id.divider_view);

            if (divider != null) {
                dividerViews.add(divider);
            }

            // The remaining view will be the list item view.
            content = container.findViewById(R.id.list_item_view);

            // Remove all views from the wrapper.
            container.removeAllViews();

            // Save for reuse.
            wrapperPool.add(new ViewWrapper(view));
        }

        return content;
    }

    /** Creates a new header view for the given position, reusing a recycled one if available. */
    private View obtainHeader(int position) {
        // Obtain the header view's recycle if available.
        View recycle = headerViews.size() > 0 ? headerViews.remove(0) : null;
        // Create/update the view for this position, providing the recycle if it is available.
        View view = createHeaderView(position, recycle);

        // If a recycle was provided, the returned view may be the same, it may have been updated, or it may differ from the provided recycle.
        view.setId(R.id.header_view);

        // The id lets recycleRow find this header when the row is recycled.
        return view;
    }

    /**
     * Returns the header ID for the item at the specified position.
     * @param position Position of the item to get the header ID for.
     * @return The header ID for the specified position.
     */
    @Override
    public abstract long getHeaderId(int position);

    /**
     * Creates a new or updates a recycled header view for the specified position.
     * @param position Position of the item to get the header view for.
     * @param recycle A recycled View that may be used to save on memory or view initialization overhead.
     * @return A header view for the specified position.
     */
    @Override
    public abstract View createHeaderView(int position, View recycle);

    /**
     * Creates a new or updates a recycled view for the specified position.
     * @param position Position of the item to get the view for.
     * @param recycle A recycled View that may be used to save on memory or view initialization overhead.
     * @return A view for the specified position.
     */
    protected abstract View createItemView(int position, View recycle);

    @Override
    public void setDividerDrawable(Drawable drawable) {
        this.dividerDrawable = drawable;
    }

    @Override
    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        // Must run before createItemView so the item view is detached from its old wrapper before
        // it is offered for reuse.
        View content = recycleRow(convertView);
        View item = createItemView(position, content);

        View result;
        boolean insertHeader = false;

        // A header goes above position 0 and above each position whose header id differs from the
        // one before. For ids 1, 1, 2, headers go at 0 and 2 and a divider at 1.
        if (position == 0) {
            insertHeader = true;
        } else if ((getHeaderId(position) != getHeaderId(position - 1))) {
            insertHeader = true;
        }

        if (insertHeader) {
            result = wrapItem(obtainHeader(position), item);
            // Tag true marks header rows, false marks divider rows.
            result.setTag(true);
        } else {
            result = wrapWithDivider(item);
            result.setTag(false);
        }

        return result;

    }

}
