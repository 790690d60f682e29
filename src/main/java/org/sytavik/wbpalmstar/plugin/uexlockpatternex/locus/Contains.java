/*
 * Callbacks the lock screens use to send events outward, one method per event, with results and
 * counts passed as strings.
 */
package org.sytavik.wbpalmstar.plugin.uexlockpatternex.locus;

/** What the lock screens report to the plug-in, which passes it on to the page. */
public interface Contains {

    /** "0": unlocked; "1": a new pattern is stored. */
    void getResult(String result);

    /** A wrong pattern: the tries left. */
    void getError(String error);

    void getForget();

    void getother();
}
