/*
 * Keeps one shared mapper, built at class load with group name "ldap"; instance() returns it.
 */
package com.lanbelor.xds.codes.mapping;

public class LDAPCodeMapper extends BaseCodeMapper
{
   private static LDAPCodeMapper instance = new LDAPCodeMapper();

   private LDAPCodeMapper()
   {
      super("ldap");
   }

   public static LDAPCodeMapper instance()
   {
      return instance;
   }

}
