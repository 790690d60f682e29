/*
 * Adds a typed list payload to the shared return code and message.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.entities;

import java.util.List;

public class BaseObject<T> extends BaseDTO{

	public List<T> data;

}
