package com.lanbelor.xds.codes.mapping;

/**
 *
 * Manages the codemapping for the Proxy module, including
 * filtered access by HISP identifier.
 *
 */

public class ProxyCodeMapper extends BaseCodeMapper
{
   private static ProxyCodeMapper instance = new ProxyCodeMapper();

   private ProxyCodeMapper()
   {
      super("Proxy");
   }

   public static ProxyCodeMapper instance()
   {
      return instance;
   }

   public static BaseFilterCmAccess hispFilterAccess()
   {
      // Not synchronized, unlike the methods below; passes the fixed key _HISPIdent and a null
      // second argument.
      return instance.getFilterAccess("_HISPIdent", null);
   }

   /**
    * get code mapper...
    * @return the code mapper
    * @throws Exception if something went wrong...
    */
   public static synchronized CodeMapper getCodeMapper() throws Exception
   {
      // Locks ProxyCodeMapper.class, so this and reloadCodeMapper never run at once.
      return instance.getMapper();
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
