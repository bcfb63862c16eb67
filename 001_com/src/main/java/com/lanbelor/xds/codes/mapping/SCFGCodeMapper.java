package com.lanbelor.xds.codes.mapping;

/**
 *
 * Manages the codemapping for SCFG module.
 *
 */

public class SCFGCodeMapper extends BaseCodeMapper
{
   private static SCFGCodeMapper instance = new SCFGCodeMapper();

   private SCFGCodeMapper()
   {
      super("SCFG");
   }

   public static SCFGCodeMapper instance()
   {
      return instance;
   }
   /**
    * get code mapper...
    * @return the code mapper
    * @throws RuntimeException on error
    */
   public static synchronized CodeMapper getCodeMapper()
   {
      try
      {
         return instance.getMapper();
      }
      catch (Exception e)
      {
         // Wraps the checked exception, keeping it as the cause, so this getter declares no throws
         // clause; reloadCodeMapper still throws directly.
         throw new RuntimeException(e);
      }
   }

   /**
    * reload the code mapper
    * @return the reloaded code mapper
    * @throws Exception on error
    */
   public static synchronized CodeMapper reloadCodeMapper() throws Exception
   {
      return instance.reloadCM();
   }
}
