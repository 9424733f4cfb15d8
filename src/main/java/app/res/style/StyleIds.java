/*
 * Groups integer identifiers as constants, with no behavior of its own.
 */
package app.res.style;

public final class StyleIds {
    public static final int TextAppearance_Compat_Notification = 2131755349;
    public static final int TextAppearance_Compat_Notification_Info = 2131755350;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755351;
    public static final int TextAppearance_Compat_Notification_Time = 2131755352;
    public static final int TextAppearance_Compat_Notification_Title = 2131755353;
    /**
     * Numbering jumps here, so values are not contiguous across the class.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131755576;
    public static final int Widget_Compat_NotificationActionText = 2131755577;
    /**
     * Set in the static block, so it is not a compile-time constant and is read at run time.
     */
    public static final int Widget_Support_CoordinatorLayout;

    static {
        Widget_Support_CoordinatorLayout = 2131755680;
    }
}
