package android.support.v7.d;

/**
 * Styleable attribute tables: each int[] lists attribute ids, and each int constant is an index
 * into one of those arrays.
 */
public final class d_2 {
    public static final int FontFamilyFont_font = 1;
    public static final int FontFamilyFont_fontStyle = 0;
    public static final int FontFamilyFont_fontWeight = 2;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 3;
    public static final int FontFamily_fontProviderFetchStrategy = 4;
    public static final int FontFamily_fontProviderFetchTimeout = 5;
    public static final int FontFamily_fontProviderPackage = 1;
    public static final int FontFamily_fontProviderQuery = 2;
    /**
     * Each RecyclerView_* value is a position in the RecyclerView array, e.g.
     * RecyclerView_spanCount = 3 picks its fourth entry.
     */
    public static final int RecyclerView_android_descendantFocusability;
    public static final int RecyclerView_android_orientation;
    public static final int RecyclerView_fastScrollEnabled;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable;
    public static final int RecyclerView_layoutManager;
    public static final int RecyclerView_reverseLayout;
    public static final int RecyclerView_spanCount;
    public static final int RecyclerView_stackFromEnd;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] RecyclerView;

    static {
        RecyclerView_android_descendantFocusability = 1;
        RecyclerView_android_orientation = 0;
        RecyclerView_fastScrollEnabled = 6;
        RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        RecyclerView_fastScrollVerticalThumbDrawable = 7;
        RecyclerView_fastScrollVerticalTrackDrawable = 8;
        RecyclerView_layoutManager = 2;
        RecyclerView_reverseLayout = 4;
        RecyclerView_spanCount = 3;
        RecyclerView_stackFromEnd = 5;
        // Array order must match the index constants; reordering an entry without updating its
        // index reads the wrong attribute.
        FontFamily = new int[]{2130772171, 2130772172, 2130772173, 2130772174, 2130772175, 2130772176};
        FontFamilyFont = new int[]{2130772177, 2130772178, 2130772179};
        // The first two entries are platform attribute ids, matching the two
        // RecyclerView_android_* indices 0 and 1.
        RecyclerView = new int[]{16842948, 16842993, 2130772204, 2130772205, 2130772206, 2130772207, 2130772208,
                2130772209, 2130772210, 2130772211, 2130772212};
    }
}
