/*
 * Declares an empty class with no fields or methods.
 */
package com.lanbelor.xds.gwt.service.server.config;

public class DBLoginConfig {
}
