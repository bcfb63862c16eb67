/*
 * Keeps one shared mapper for XDW print form templates, built at class load and returned by
 * instance().
 */
package com.lanbelor.xds.codes.mapping;

import com.lanbelor.xds.codes.enums.TemplateGroup;

/**
 *
 * Manages the codemapping for XDW print form templates.
 *
 */
public class XdwPrintFormTemplatesCodeMapper extends BaseCodeMapper
{

   private static XdwPrintFormTemplatesCodeMapper instance = new XdwPrintFormTemplatesCodeMapper();

   private XdwPrintFormTemplatesCodeMapper()
   {
      // The group name is the toString of TemplateGroup.xdwprintformtemplates, so renaming that
      // constant changes the group this mapper uses.
      super(TemplateGroup.xdwprintformtemplates.toString());
   }

   public static XdwPrintFormTemplatesCodeMapper instance()
   {
      return instance;
   }

}
