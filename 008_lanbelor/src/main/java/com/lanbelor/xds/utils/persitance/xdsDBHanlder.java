/*
 * Declares an empty class with no fields or methods.
 */
package com.lanbelor.xds.utils.persitance;

public class xdsDBHanlder {
}
