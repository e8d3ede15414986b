/*
 * Holds one app's entry: its label, which AppFilter matches against the typed text, with its icon
 * and package name, all fixed at construction.
 */
package models;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the per-app list.
 */
public final class AppInfo {
    public final String label;
    public final Drawable icon;
    public final String packageName;

    public AppInfo(String label, Drawable icon, String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }
}
