/*
 * Declares shortcut deletion, which reports a boolean, and shortcut insertion, both taking no
 * arguments.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.db;

public interface ShortcutDao {

    /**
     * 删除快捷方式
     */
    public boolean deleteShortcut();

    /**
     * 插入快捷方式
     */
    public void insertShortcut();
}
