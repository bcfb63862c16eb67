/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the side where tabs are shown. */
package com.gwtext.client.core;

public class Position {
	public static final Position TOP = new Position();
}
