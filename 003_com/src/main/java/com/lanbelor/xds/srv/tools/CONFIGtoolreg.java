package com.lanbelor.xds.srv.tools;

import com.lanbelor.xds.srv.tools.log.SysOut;
import com.melvitro.dto.base.DtoGroupUtil;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.creator.DtoCreatorFacXDS;
import com.melvitro.dto.xds.XdsPatientDtoHandle;

/** inits the dto configuration for the registry */
public class CONFIGtoolreg {
  private static final SysOut sysLog = SysOut.getInstance("XDS3");

  /** inits the dto groups with the XDS creator factory */
  public static void initDtoGroups() {
    // Errors are only logged, so a failed init leaves the caller running without the dto groups.
    try {
      DtoGroupUtil.init(new DtoCreatorFacXDS());
    }
    catch (Exception ex) {
      sysLog.error(ex);
    }
  }

  /** creates or drops the xds patient table */
  public static void dropCreateXdsDto(boolean create) throws Exception {
    DtoConnect dtoconn = new DtoConnect();
    // The connection is removed in finally even when create or drop throws; the exception still
    // reaches the caller.
    try {
      dtoconn.create();
      if (create) {
        dtoconn.createTable(new XdsPatientDtoHandle());
      }
      else {
        dtoconn.dropTable(new XdsPatientDtoHandle());
      }
    }
    finally {
      dtoconn.remove();
    }
  }


}
