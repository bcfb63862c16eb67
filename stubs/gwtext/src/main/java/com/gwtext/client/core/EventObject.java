/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: the event passed to listeners. */
package com.gwtext.client.core;

public class EventObject {
}
