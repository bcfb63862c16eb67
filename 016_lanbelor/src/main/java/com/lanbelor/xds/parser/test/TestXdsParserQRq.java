/*
 * Declares an empty class in the parser test package, with no fields or methods.
 */
package com.lanbelor.xds.parser.test;

public class TestXdsParserQRq {

}
