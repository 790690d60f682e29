/*
 * Collects a stream's bytes to the end and decodes them once, so a UTF-8 character split across
 * two reads stays whole. The stream is not closed.
 */
package com.sytavik.dhcity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Utils {

	/** Reads the rest of the stream as UTF-8 text. */
	static String InputStreamTOString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}
}
