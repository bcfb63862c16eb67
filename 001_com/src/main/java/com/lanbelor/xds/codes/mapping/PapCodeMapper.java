/*
 * Keeps one shared mapper, built at class load with group name "pap"; the private constructor
 * stops other classes from making more.
 */
package com.lanbelor.xds.codes.mapping;

/**
 *
 * Manages the codemapping for Pap module.
 *
 */

public class PapCodeMapper extends BaseCodeMapper
{
   private static PapCodeMapper instance = new PapCodeMapper();

   private PapCodeMapper()
   {
      super("pap");
   }

   public static PapCodeMapper instance()
   {
      return instance;
   }

}
