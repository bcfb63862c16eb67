/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanbelor.xds.gwt.service.client.subscribe;

public class XDSRegConfig {
}
