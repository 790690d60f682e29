/*
 * Holds the shortcut center's cache folder name and small-view type code.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter;

public class Constants {
    public static final String CACHE_DIR = "ShortcutCenter";
    public static final int VIEW_TYPE_SMALL = 0;
}
