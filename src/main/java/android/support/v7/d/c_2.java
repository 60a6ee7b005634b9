package android.support.v7.d;

/**
 * Resource ids for views and other id-typed resources, used to find views in inflated layouts.
 */
public final class c_2 {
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
