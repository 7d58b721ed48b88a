/*
 * Wraps ShortcutBadger.applyCount in a static helper; the count is passed through unchanged.
 */
package badges;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The unread count on the launcher icon, where the launcher supports it.
 */
public final class BadgeHelper {

    private BadgeHelper() {
    }

    public static void setBadge(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
