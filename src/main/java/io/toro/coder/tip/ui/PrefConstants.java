/*
 * Preference node name and key names for the tip UI settings; the private constructor keeps the
 * class from being instantiated.
 */
package io.toro.coder.tip.ui;

@SuppressWarnings("WeakerAccess")
public abstract class PrefConstants {

    private PrefConstants() {
    }

    public static final String PREF_NODE = "io.toro.coder.tip.ui";
    public static final String PREF_SHOW_ON_STARTUP = "showOnStartup";
    public static final String PREF_UNREAD_ONLY = "unreadOnly";
    public static final String PREF_SHOW_TIPS = "showTips";
}
