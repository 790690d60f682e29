/*
 * Holds process-wide mutable state. This is the server base address plus the current user and
 * flight context, which EUExRunLoop fills and clears. It also holds fixed path suffixes to join to
 * BASE_URL.
 */
package com.obradex.plugin.runloop.Utils;

public class URLUtils {

	/**
	 * Read once, when the class loads, from the "stub.server" system property, falling back to the
	 * literal. Setting the property later has no effect.
	 */
	public static String BASE_URL = System.getProperty("stub.server", "http://server.example:8090");
	public static String usrId = "";
	public static String userName = "";
	public static String tphone = "";
	public static String deptCode = "";
	public static String deptName = "";
	public static String from = "示例应用";
	public static String filed = "";
	public static String flightNo = "";
	public static String tailNO = "";
	public static final String GET_LIST_URL = "/eventCircle/rest/eventList/";
	public static final String COMMENT_URL = "/eventCircle/rest/comment";

	public static final String PIC_UPLOAD_URL = "/FileService/uploadFile";
	public static final String PUBLISH_URL = "/eventCircle/rest/publishAll";
	public static final String PUBLISH_URL1 = "/eventCircle/rest/publish";
	public static final String FIELD_URL = "/eventCircle/rest/fieldList";
}
