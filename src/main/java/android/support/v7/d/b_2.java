package android.support.v7.d;

/**
 * Resource ids for dimension values; each constant is an opaque integer handed to resource
 * lookups, so keep the values as they are.
 */
public final class b_2 {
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
