/*
 * Empty class with no members or behaviour.
 */
package com.lanbelor.xds.gwt.service.client.service;

public class ItemListener {

}
