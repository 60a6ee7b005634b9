package android.support.v7.recyclerview;

public final class R {

    /**
     * Resource ids for dimension values; each constant is an opaque integer handed to resource
     * lookups, so keep the values as they are.
     */
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131230808;
        public static final int compat_button_inset_vertical_material = 2131230809;
        public static final int compat_button_padding_horizontal_material = 2131230810;
        public static final int compat_button_padding_vertical_material = 2131230811;
        public static final int compat_control_corner_material = 2131230812;
        /**
         * These six are assigned in the static block instead of inline, so they are not compile-time
         * constants and are read at run time rather than copied into callers.
         */
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame;
        public static final int item_touch_helper_swipe_escape_max_velocity;
        public static final int item_touch_helper_swipe_escape_velocity;
        public static final int notification_action_icon_size = 2131230866;
        public static final int notification_action_text_size = 2131230867;
        public static final int notification_big_circle_margin = 2131230868;
        public static final int notification_content_margin_start = 2131230742;
        public static final int notification_large_icon_height = 2131230869;
        public static final int notification_large_icon_width = 2131230870;
        public static final int notification_main_column_padding_top = 2131230743;
        public static final int notification_media_narrow_margin = 2131230744;
        public static final int notification_right_icon_size = 2131230871;
        public static final int notification_right_side_padding_top = 2131230740;
        public static final int notification_small_icon_background_padding = 2131230872;
        public static final int notification_small_icon_size_as_large = 2131230873;
        public static final int notification_subtext_size = 2131230874;
        public static final int notification_top_pad = 2131230875;
        public static final int notification_top_pad_large_text = 2131230876;

        static {
            // Ids must stay in step with the resource table packaged with the app; a changed value
            // resolves to a different resource or none.
            fastscroll_default_thickness = 2131230830;
            fastscroll_margin = 2131230831;
            fastscroll_minimum_range = 2131230832;
            item_touch_helper_max_drag_scroll_per_frame = 2131230860;
            item_touch_helper_swipe_escape_max_velocity = 2131230861;
            item_touch_helper_swipe_escape_velocity = 2131230862;
        }
    }

    /**
     * Resource ids for views and other id-typed resources, used to find views in inflated layouts.
     */
    public static final class id {
        public static final int action_container = 2131558987;
        public static final int action_divider = 2131558994;
        public static final int action_image = 2131558988;
        public static final int action_text = 2131558989;
        public static final int actions = 2131559003;
        public static final int async = 2131558466;
        public static final int blocking = 2131558467;
        public static final int chronometer = 2131558999;
        public static final int forever = 2131558468;
        public static final int icon = 2131558502;
        public static final int icon_group = 2131559004;
        public static final int info = 2131559000;
        public static final int italic = 2131558469;
        /**
         * Assigned in the static block, so unlike its inline neighbours it is not inlined into code
         * that reads it.
         */
        public static final int item_touch_helper_previous_elevation;
        public static final int line1 = 2131558427;
        public static final int line3 = 2131558428;
        public static final int normal = 2131558444;
        public static final int notification_background = 2131559001;
        public static final int notification_main_column = 2131558996;
        public static final int notification_main_column_container = 2131558995;
        public static final int right_icon = 2131559002;
        public static final int right_side = 2131558997;
        public static final int text = 2131558439;
        public static final int text2 = 2131558440;
        public static final int time = 2131558998;
        public static final int title = 2131558441;

        static {
            item_touch_helper_previous_elevation = 2131558426;
        }
    }

    /**
     * Styleable attribute tables: each int[] lists attribute ids, and each int constant is an index
     * into one of those arrays.
     */
    public static final class styleable {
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
}
