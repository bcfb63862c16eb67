/*
 * Manual check that runs the same lookup twice against the shared SCFGAccess. It prints the found
 * ACFG, a few keys, one default and the DsCfg reference. log4j.xml is checked for changes every 60
 * seconds.
 */
package com.lanbelor.xds.codes.cfg;

import org.apache.log4j.xml.DOMConfigurator;

public class TestACfg {

  public static void main(String[] args) {
    DOMConfigurator.configureAndWatch("log4j.xml", 60000);

    test();
    test();

  }

  private static void test() {
    try{
      System.out.println("\n\n*************************** start TEST - A C F G ***************************");
    ACFG cfg = SCFGAccess.instance().getCfg( "XDSRegistry", "My Local XdsRegistry instance");

    System.out.println("ACFG :" + cfg);

    // Stops when no configuration passed its filters or its isRunning value is false; isRunning
    // defaults to true.
    if (cfg == null || !cfg.value("isRunning", true)) {
      System.out.println("Do not start");
      return;
    }

    System.out.println("Found CFG start ...........");

    System.out.println("Key1 :" + cfg.value("Key1", null));
    System.out.println("Key2 :" + cfg.value("Key2", null));
    System.out.println("Key3 :" + cfg.value("Key3", null));
    System.out.println("KeyXXX :" + cfg.value("KeyXXX", "defValue"));

    ACFG datasource = cfg.reference("DsCfg");
    System.out.println( datasource);

    System.out.println("datasource  :" + datasource.value("db", null));
    } catch (Throwable e){
      e.printStackTrace();
    }
  }

}
