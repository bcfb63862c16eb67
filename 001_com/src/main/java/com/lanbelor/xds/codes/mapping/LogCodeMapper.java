/*
 * Keeps one shared mapper, built at class load with group name "Log", handed out by instance().
 */
package com.lanbelor.xds.codes.mapping;

public class LogCodeMapper extends BaseCodeMapper
{
   private static LogCodeMapper instance = new LogCodeMapper();

   private LogCodeMapper()
   {
      super("Log");
   }

   public static LogCodeMapper instance()
   {
      return instance;
   }

}
