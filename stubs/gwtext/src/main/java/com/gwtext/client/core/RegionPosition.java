/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the regions of a border layout. */
package com.gwtext.client.core;

public class RegionPosition {
	public static final RegionPosition NORTH = new RegionPosition();
	public static final RegionPosition SOUTH = new RegionPosition();
	public static final RegionPosition WEST = new RegionPosition();
	public static final RegionPosition CENTER = new RegionPosition();
}
