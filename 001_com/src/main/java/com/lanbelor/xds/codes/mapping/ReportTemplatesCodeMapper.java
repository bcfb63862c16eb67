/*
 * Keeps one shared mapper for report templates, built at class load and returned by instance().
 */
package com.lanbelor.xds.codes.mapping;

import com.lanbelor.xds.codes.enums.TemplateGroup;

/**
 *
 * Manages the codemapping for report templates.
 *
 */
public class ReportTemplatesCodeMapper extends BaseCodeMapper
{

   private static ReportTemplatesCodeMapper instance = new ReportTemplatesCodeMapper();

   private ReportTemplatesCodeMapper()
   {
      // The group name is the toString of the TemplateGroup.reporttemplates constant, so it
      // follows that enum rather than a literal.
      super(TemplateGroup.reporttemplates.toString());
   }

   public static ReportTemplatesCodeMapper instance()
   {
      return instance;
   }

}
