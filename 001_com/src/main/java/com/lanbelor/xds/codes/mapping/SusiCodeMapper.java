package com.lanbelor.xds.codes.mapping;

/**
 *
 * Manages the codemapping for SUSI module.
 *
 */ 

public class SusiCodeMapper extends BaseCodeMapper
{
   private static SusiCodeMapper instance = new SusiCodeMapper();

   private SusiCodeMapper()
   {
      super("SUSI");
   }

   public static SusiCodeMapper instance()
   {
      return instance;
   }

   /**
    * get code mapper...
    * @return the code mapper
    * @throws Exception if something went wrong...
    */
   public static synchronized CodeMapper getCodeMapper() throws Exception
   {
      // Only this mapper passes an argument to getMapper; the others here call it without one.
      // Locks SusiCodeMapper.class like reloadCodeMapper.
      return instance.getMapper(".*SCM.*");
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
