/*
 * Keeps one shared mapper, built at class load with group name "xdw"; instance() returns it.
 */
package com.lanbelor.xds.codes.mapping;

/**
 *
 * Manages the codemapping for XDW module.
 *
 */

public class XdwCodeMapper extends BaseCodeMapper
{
   private static XdwCodeMapper instance = new XdwCodeMapper();

   private XdwCodeMapper()
   {
      super("xdw");
   }

   public static XdwCodeMapper instance()
   {
      return instance;
   }

}
