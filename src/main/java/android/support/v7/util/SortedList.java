package android.support.v7.util;

import java.util.Comparator;

/**
 * A list kept in order by its Callback.
 */
public class SortedList<T> {

    /**
     * Callbacks for ordering items, comparing them and reporting changes.
     */
    public static abstract class Callback<T2> implements Comparator<T2> {

        /**
         * Reports that count items starting at position changed; the three-argument overload lands
         * here unless a subclass overrides it.
         */
        public abstract void onChanged(int position, int count);

        /**
         * Orders items as a Comparator does: negative, zero or positive for old before, equal to
         * or after new.
         */
        @Override
        abstract public int compare(T2 oldItem, T2 newItem);

        /**
         * Called to check whether two objects represent the same item.
         */
        abstract public boolean areItemsTheSame(T2 oldItem, T2 newItem);

        /**
         * Called to check whether two items have the same data.
         */
        abstract public boolean areContentsTheSame(T2 oldItem, T2 newItem);

        /**
         * Reports a change with a payload; by default forwards to {@link #onChanged(int, int)}.
         */
        public void onChanged(int position, int count, Object payload) {
            // Subclasses that ignore payloads only need the two-argument overload.
            onChanged(position, count);
        }
    }
}
