/*
 * Looks up and registers XDS patient records through the melvitro DTO layer. The private search
 * helper builds a filter from either the local patient ID plus domain or the full ID, and fetches
 * every match over a connection it is given. checkXDSPatient uses it to reject unknown full IDs,
 * while admitXDSPatient splits an id^^^&domain&type string and hands the filled DTO to a
 * DtoDBHandle for insert or update. Each public method releases its connection or handle in a
 * finally block.
 */
package com.lanbelor.xds.srv.tools;

import com.lanbelor.xds.srv.tools.log.SysOut;
import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.base.connect.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.xds.XdsPatientDto;
import com.melvitro.dto.xds.XdsPatientDtoHandle;

import java.util.ArrayList;

public class XDSPATtool {

    private static final SysOut sysLog = SysOut.getInstance("XDS3");

    /**
     * A non-empty local patient ID takes precedence and must match together with the domain.
     * Otherwise a non-empty full ID alone is used. When both are null or empty, no filter group is
     * added before the fetch.
     */
    private static ArrayList _searchXdsPatients(XdsPatientDto xdsPatientDto,
                                                DtoConnect connect) throws Exception {
        Filter filter = new Filter();
        XdsPatientDtoHandle xdsPatHandle = new XdsPatientDtoHandle();
        FilterElement el = filter.createFetchResultAndRelation(xdsPatHandle);

        if ((xdsPatientDto.getPatID() != null) &&
            (xdsPatientDto.getPatID().length() > 0)) {

            FilterValue fv =
                new FilterValue(3, "=",
                                xdsPatientDto.getPatID());

            FilterValue fv1 =
                new FilterValue(1, "=",
                                xdsPatientDto.getDomain());

            // The second value is chained onto the same group with setANDValue, so both conditions
            // must hold.
            FilterGroup fgr = el.createANDFilterGroup(fv);
            fgr.setANDValue(fv1);
        } else if ((xdsPatientDto.getFullID() != null) &&
                   (xdsPatientDto.getFullID().length() > 0)) {

            FilterValue fv =
                new FilterValue(2, "=",
                                xdsPatientDto.getFullID());
            el.createANDFilterGroup(fv);
        }

        return new DtoSqlFetcher(connect, filter).all();
    }

    public static void checkXDSPatient(String patID) throws Exception {
        if ((patID == null) || (patID.length() == 0))
            throw new Exception(" Patient (" + patID + ") not registered ! ");

        XdsPatientDto patDto = new XdsPatientDto();
        patDto.setFullID(patID);
        DtoConnect connect = new DtoConnect();
        try {
            connect.create(2);

            ArrayList list = _searchXdsPatients(patDto, connect);
            if ((list == null) || (list.size() <= 0)) {
                throw new Exception(" Patient (" + patID +
                                    ") not registered ! ");
            }

            for (int lw = 0; (list != null) && (lw < list.size()); lw++) {
                XdsPatientDto dto = (XdsPatientDto)list.get(lw);
                sysLog.debug(dto.toString());
            }


        } finally {
            // Runs whether the lookup succeeds or throws, so the connection is released even for
            // an unregistered patient.
            connect.remove();
        }

    }

    public static void admitXDSPatient(String xadpid) throws Exception {

        // For "abc^^^&d&ISO" the marker is at index 3, so patid is "abc". Requiring index 1 or
        // more rejects input with nothing before the marker.
        int i = xadpid.indexOf("^^^");
        if (i < 1)
            throw new Exception("Wrong PatientID format (id^^^&domain&domaintype):" +
                                xadpid);
        String patid = xadpid.substring(0, i);
        i = xadpid.indexOf("&");

        if (i < 4)
            throw new Exception("1) Wrong PatientID format (id^^^&domain&domaintype):" +
                                xadpid);
        // indexOf finds the first ampersand in the whole string, index 6 in the example. The
        // domain keeps that ampersand and everything after it, giving "&d&ISO". An index below 4
        // is rejected.
        String domain = xadpid.substring(i);
        String xdsPatID = xadpid;
        
        sysLog.debug("xdsPatID:"+xdsPatID+":");

        if ((patid == null) || (patid.length() == 0))
            throw new Exception("Missing patid:" + xdsPatID);
        if ((domain == null) || (domain.length() == 0))
            throw new Exception("Missing domain (&xxx&ISO):" + domain);


        XdsPatientDto xdsPatDto = new XdsPatientDto();
        xdsPatDto.setPatID(patid);
        xdsPatDto.setDomain(domain);
        xdsPatDto.setFullID(xdsPatID);

        xdsPatDto.dumpDto(System.out, false, false);

        DtoDBHandle xdsPatientDBHandle = new DtoDBHandle();
        try {
            xdsPatientDBHandle.create();
            // Existing records matching the DTO are looked up first and handed, together with the
            // DTO, to insertOrUpdateXdsPatient.
            xdsPatientDBHandle.insertOrUpdateXdsPatient(xdsPatientDBHandle.searchXdsPatients(xdsPatDto),
                                                        xdsPatDto);
        } finally {
            xdsPatientDBHandle.remove();
        }

    }


}
