package au.com.welvavan.evie.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What a sectioned list asks of its adapter: the section of each position, the section's header
 * view, and the divider drawn between the rows of a section.
 */
public interface SectionHeaderSource {

    /**
     * Positions with the same id share one section and one header.
     */
    long getHeaderId(int position);

    /**
     * recycle is an earlier header view that may be reused instead of making a new one.
     */
    View createHeaderView(int position, View recycle);

    void setDividerDrawable(Drawable drawable);

    void setDividerHeight(int dividerHeight);
}
