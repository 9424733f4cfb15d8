/*
 * Holds fixed integer identifiers as public static final fields for other code to reference, with
 * no methods or other state.
 */
package app.res.drawable;

public final class DrawableIds {
    /**
     * Assigned in the static block instead of inline, so unlike the others it is not a
     * compile-time constant and readers fetch it at run time.
     */
    public static final int abc_vector_test;
    /**
     * From here down each value is one higher than the field before.
     */
    public static final int notification_action_background = 2131165379;
    public static final int notification_bg = 2131165380;
    public static final int notification_bg_low = 2131165381;
    public static final int notification_bg_low_normal = 2131165382;
    public static final int notification_bg_low_pressed = 2131165383;
    public static final int notification_bg_normal = 2131165384;
    public static final int notification_bg_normal_pressed = 2131165385;
    public static final int notification_icon_background = 2131165386;
    public static final int notification_template_icon_bg = 2131165387;
    public static final int notification_template_icon_low_bg = 2131165388;
    public static final int notification_tile_bg = 2131165389;
    public static final int notify_panel_notification_icon_bg = 2131165390;

    static {
        abc_vector_test = 2131165276;
    }
}
