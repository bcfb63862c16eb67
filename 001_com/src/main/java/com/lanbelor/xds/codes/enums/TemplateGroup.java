/*
 * Lists the two template groups, reporttemplates and xdwprintformtemplates.
 */
package com.lanbelor.xds.codes.enums;

public enum TemplateGroup {

  reporttemplates, xdwprintformtemplates;
  
}
