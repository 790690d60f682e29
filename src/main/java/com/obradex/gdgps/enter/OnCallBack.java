/*
 * Lets MapListener hand each location fix, as a JSON string, back to its creator.
 */
package com.obradex.gdgps.enter;

public interface OnCallBack {
void sendLocateData(String josn);
}
