/*
 * Registers a configuration resource type for stored-query filter arguments with COBClassModel
 * when the class loads; calling the empty init() is enough to trigger that registration.
 */
package com.lanbelor.xds.impl.misc.rtm;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class SQFilterArgument extends SusiResourceImpl 
  {  private static final long serialVersionUID = 1L;

  static 
  {
    COBClassModel.instance().addClassDef(SQFilterArgument.class.getSimpleName(), SQFilterArgument.class, "Xds Registry Delete Daemon StoredQueryFilter Argument");
  }

  public static void init()
  {
  }

  @Override
  public void afterInitCS() throws CodeSystemException
  {
    super.afterInitCS();
  }
}
