/*
 * Implements ShortcutDao with empty bodies: insertShortcut does nothing and deleteShortcut always
 * returns false.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.db;

public class ShortcutDaoImpl implements ShortcutDao {

    @Override
    public void insertShortcut() {}

    @Override
    public boolean deleteShortcut() {
        return false;
    }

}
