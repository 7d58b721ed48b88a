/*
 * Stateless static helpers for dp conversion, screen size, the device's Android id, the current
 * connection type, layout direction and tinting menu icons.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

/**
 * Sizes, device and connection facts the screens and workers ask for.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // The result is rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives
        // 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeight() {
        // Uses the system resources, so no Context is needed. The value is in pixels and follows
        // the current orientation.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "NOT_CONNECTED" when there is no connected network, else "WIFI" or "MOBILE".
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return "NOT_CONNECTED";
        // Any connected type other than Wi-Fi, such as Ethernet, reports "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static boolean isRtl(Context context) {
        // Reads the direction from the current configuration, so it reflects the active locale or
        // a forced RTL setting.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void tintMenuIcons(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate() gives this icon its own state. Without it, the color filter would also
                // land on the same drawable shared from the resource cache elsewhere.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
