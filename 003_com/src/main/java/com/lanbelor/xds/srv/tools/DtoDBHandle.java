/*
 * Looks up, inserts, updates and deletes XDS patient rows through one DtoConnect. A caller opens
 * the connection with create, searches with searchXdsPatients, and passes the result list to
 * insertOrUpdateXdsPatient or deleteXdsPatient. The caller ends with remove. The write methods
 * expect at most one match and throw when the list holds more. The patient handle is both the
 * search target and the only label in the vector that every write call receives.
 */
package com.lanbelor.xds.srv.tools;

import com.melvitro.dto.base.connect.DtoConnect;
import com.melvitro.dto.base.connect.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.xds.XdsPatientDto;
import com.melvitro.dto.xds.XdsPatientDtoHandle;

import java.util.ArrayList;
import java.util.Vector;

/** handles the dto db accesses */
public class DtoDBHandle {

  XdsPatientDtoHandle xdsPatHandle = new XdsPatientDtoHandle();
  DtoConnect connect = new DtoConnect();
  /**
   * Raw Vector that holds only xdsPatHandle after construction; it is passed to every insert,
   * update and delete.
   */
  Vector vecLabels = new Vector();

  public DtoDBHandle() throws Exception {
    vecLabels.addElement(xdsPatHandle);
  }

  public void create() throws Exception { connect.create(2); }

  public void remove() throws Exception { connect.remove(); }

  public ArrayList searchXdsPatients(XdsPatientDto xdsPatientDto) throws Exception {
    Filter filter = new Filter();
    FilterElement el = filter.createFetchResultAndRelation(xdsPatHandle);
    
    // search by patient id and domain, otherwise by the full id
    if (xdsPatientDto.getPatID() != null && xdsPatientDto.getPatID().length() > 0) {
      // Patient ID and domain must both match; the domain value is used as given, even when it is
      // null or empty.
      FilterValue fv = new FilterValue(3, "=", xdsPatientDto.getPatID());
      FilterValue fv1 = new FilterValue(1, "=", xdsPatientDto.getDomain());
      FilterGroup fgr = el.createANDFilterGroup(fv);
      fgr.setANDValue(fv1);
    } else if (xdsPatientDto.getFullID() !=null && xdsPatientDto.getFullID().length() > 0) {
      // The full ID is used only when the patient ID is null or empty.
      FilterValue fv = new FilterValue(2, "=", xdsPatientDto.getFullID());
      el.createANDFilterGroup(fv);
    }
    // When neither the patient ID nor the full ID is set, no filter group is added, so the fetch
    // carries no condition on those fields.
    return new DtoSqlFetcher(connect, filter).all();

  }

  /**
   * An empty or null list inserts xdsPatDto as a new row. A one-element list merges xdsPatDto's
   * values into the found DTO and updates it. Two or more elements throw before any write.
   */
  public void insertOrUpdateXdsPatient(ArrayList list, XdsPatientDto xdsPatDto) throws Exception {
    if (list != null && list.size() != 0) {
      if (list.size() != 1) {
        throw   new Exception(
            "XdsPatientDBHandle.deleteXdsPatient > more than one XdsPatientDtos found for XdsPatientDto >" +
            xdsPatDto.toString());
      }
      ((XdsPatientDto) list.get(0)).mergeValues(xdsPatDto, true);
      // The fetched DTO, now holding the merged values, is the one written by primary key.
      updateXdsPatient((XdsPatientDto) list.get(0));
    }
    else {
      insertXdsPatient(xdsPatDto);
    }
  }

  public void deleteXdsPatient(ArrayList list) throws Exception {
    if (list != null && list.size() != 0) {
      if (list.size() != 1) {
        throw      new Exception(
            "XdsPatientDBHandle.deleteXdsPatient > more than one XdsPatientDtos found for XdsPatientDto >" +
            ((XdsPatientDto) list.get(0)).toString());
      }
        // Deletes by the primary key of the single found DTO.
        connect.deleteWithPk((XdsPatientDto) list.get(0), vecLabels);
    }
    else {
      // With no match nothing is deleted; the method prints a notice to standard out and returns
      // normally.
      System.out.println("XdsPatientDBHandle.deleteXdsPatient no XdsPatientDto found for delete ...");
    }
  }

  private void updateXdsPatient(XdsPatientDto xdsPatDto) throws Exception {
    connect.updateWithPk(xdsPatDto, vecLabels);
  }

  private void insertXdsPatient(XdsPatientDto xdsPatDto) throws Exception {
    connect.insert(xdsPatDto, vecLabels);
  }

}
