/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: how a child is placed in its container layout. */
package com.gwtext.client.widgets.layout;

public class LayoutData {
}
