/*
 * Holds a configured ebXML stored-query filter and turns it into an AdhocQueryRequest DOM with
 * paging attributes, calculated time values and default slots. afterInitCS reads the paging,
 * time-range and time-unit attributes, collects the SQFilterArgument children into querycfg, and
 * builds one query with patient % to check the setup early. Each
 * createMPQFindDocumentBySubmissionAdhocQuery call assembles the XML as text, replaces the row
 * placeholder with paging attributes, and parses the result with a cached builder.
 * verifyRequiredQueryArgs and the getters read state that afterInitCS sets, so they are used after
 * it.
 */
package com.lanbelor.xds.impl.misc.rtm;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class StoredQueryFilterCfg extends SusiResourceImpl 
  {
    private static final long serialVersionUID = 1L;  
  
    /**
     * Marker text written into the root start tag and replaced once the paging values are known.
     */
    private static final String  StartStopRowPattern = "StartStopRowPattern";
    
    /**
     * -1 means no paging. afterInitCS sets startRow to 0 only when maxRowsPerQuery is configured,
     * so startRow and maxRows are either both unset or both in use.
     */
    private int                             startRow                   = -1;  
    private int                             maxRows                    = -1;
    private int                             timeRange                  = -1;
    private List<SQFilterArgument>          querycfg                   = null;
    /**
     * UTC formatter for the 14-digit yyyyMMddHHmmss values used in time slots and in the From-slot
     * arithmetic.
     */
    private SimpleDateFormat                sdf                        = null;
    /**
     * Substrings a time value must contain before it is calculated; the raw attribute text is kept
     * separately for the error message.
     */
    private String[]                        allowedTimeUnits           = null;
    private String                          allowedTimeUnitsErrorString= null;
    private DocumentBuilder                 builder;

    static
  {
System.out.println("static: StoredQueryFilterCfg");
    COBClassModel.instance().addClassDef(StoredQueryFilterCfg.class.getSimpleName(), StoredQueryFilterCfg.class, "Xds Registry Delete Daemon StoredQueryFilterCfg");
  }

  public static void init()
  {
    // Calling init loads SQFilterArgument, so its static block registers it before children of
    // that class are filtered.
    SQFilterArgument.init();
  }

  public void afterInitCS() throws CodeSystemException
  {
    super.afterInitCS();
  
    startRow = -1;
    maxRows  = getAttrValInt("maxRowsPerQuery", -1);
    timeRange = getAttrValInt("timeRange", -1);
    allowedTimeUnits = getAttrValStrgANotNull("allowedTimeUnits");
    allowedTimeUnitsErrorString = getAttrVal("allowedTimeUnits");
              
    if(maxRows != -1) startRow = 0;
    
    sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

    System.out.println("start afterInitCS: StoredQueryFilterCfg for '"+getKey()+"'");
    // gen querycfg table:
    querycfg = new IteratorCOBImpl(getChilds(), 
                                    new COBIteratorFilter[] 
                                    { 
                                     new COBIteratorFilterClass(SQFilterArgument.class) 
                                    }
                                  ).getList();

    // Building one query with patient % checks the time values and the XML at load time. A
    // CodeSystemException passes through unchanged; any other error is wrapped with the
    // configuration context.
    try{
    
      // validating query:
      createMPQFindDocumentBySubmissionAdhocQuery("%",startRow, maxRows);
     
    } catch(CodeSystemException e){
      throw e;
    } catch(Exception e){
      throw new CodeSystemException("Error during reading the Config for MDRaddDeleteDocOrdersDaemon. ",e);
    }
  }

  /**
   * example:
   *        String filterMKey[][]= new String[][] { {"PatientID"},{"footerClassCode","footerPractice","PracticeSettingCode","practiceSettingCode" } };
   * @param requiredQueryArgs
   * @throws CodeSystemException
   */
  public void verifyRequiredQueryArgs(String[][] requiredQueryArgs) throws CodeSystemException
  {
    System.out.println(querycfg);

    // Each inner array is a group of alternatives, and every group must be matched. With the
    // Javadoc example, PatientID is required and at least one of the four practice-related keys
    // must also be present.
    for(String[] rqargOR : requiredQueryArgs )
      {
        boolean found = false;
        String  errorTXT = "";

        for(String rqarg : rqargOR)
        {    String        key = rqarg.startsWith("$") ? rqarg.substring(1) : rqarg;      
          // errorTXT collects every alternative of the current group, comma separated, so the
          // exception lists all of them.
          errorTXT = errorTXT.length() > 0 ? errorTXT.concat(","+key):errorTXT.concat(key);
          for(SQFilterArgument entry: querycfg)
            {
              // A leading $ is stripped on both sides, so PatientID and $PatientID count as the
              // same key.
              String qkey = entry.getKey().startsWith("$") ? entry.getKey().substring(1) : entry.getKey();
              System.out.println("cfg:"+qkey+" key:"+key);
              if(qkey.equals(key)){
                found = true;
                break;
              }
            }
      
          // The first matching alternative ends the group. An empty group never matches and throws
          // with an empty list.
          if(found) break;   
        } 

        if(!found)
          throw new CodeSystemException("Missing one of the required SQFilterArgument "+errorTXT+" for MDRaddDeleteDocOrdersDaemon. ");      
      }

  }

  public int getStartIndex()
  {
    return startRow;
  }

  public int getMaxRows()
  {
    return maxRows;
  }

  /**
   * Attribute timeRange: the width in days of the window that ends at each calculated ...TimeTo
   * value (the query then also gets the matching ...TimeFrom slot); -1 (default): no lower bound.
   */
  public int getTimeRange()
  {
    return timeRange;
  }

  // VALUE contains the Value representation to calculate the value
  
  private String _getCalculatedDocDate(String dateString, String name) throws Exception
  {

    // The value is calculated only if it contains one of the configured unit strings;
    // SUtil.toPastDate gives the Date, which is formatted as 14 UTC digits.
    for(String tu : allowedTimeUnits)
    {
      if(dateString.indexOf(tu) != -1) 
      {        
        Date date  = SUtil.toPastDate(dateString);
        return  sdf.format(date);
      }
    }
    
    // No unit matched, so the argument is rejected with its name, the configured units and the
    // offending value.
    throw new CodeSystemException("SQFilterArgument="+name+" contains not allowed TimeUnit for MDRaddDeleteDocOrdersDaemon. Configured TimeUnits are:"+allowedTimeUnitsErrorString+". Value causeing the error:"+dateString);
  }

  
  public Document createMPQFindDocumentBySubmissionAdhocQuery(String patID, int startIndex, int maxResults) throws Exception
  {
      // Passing -1 means this form adds no From slots, whatever timeRange attribute is configured;
      // the check in afterInitCS goes through this form.
      return createMPQFindDocumentBySubmissionAdhocQuery(patID, startIndex, maxResults, -1);
  }

  /** The same, with a time window of timeRange days before each ...TimeTo value (see getTimeRange). */
  public Document createMPQFindDocumentBySubmissionAdhocQuery(String patID, int startIndex, int maxResults, int timeRange) throws Exception
  {
      StringBuffer sq = _createMPQFindDocumentBySubmissionAdhocQuery(patID, querycfg, timeRange);
      String   filter = sq.toString();
      // Example: startIndex 0 and maxResults 100 yield startIndex='0' maxResults='100' in the root
      // element.
      String startMaxtxt = " startIndex='"+startIndex+"' maxResults='"+maxResults+"' ";
      
      // A startIndex of -1 removes the placeholder and leaves a root tag without paging
      // attributes.
      if(startIndex == -1)
      {
        filter = filter.replace(StartStopRowPattern, " ");
      } else {
          filter = filter.replace(StartStopRowPattern, startMaxtxt);
      }
      
      System.out.println(filter);
      
      // The text is encoded as UTF-8, which is what an XML parser assumes for a document without a
      // declaration.
      ByteArrayInputStream bin = new ByteArrayInputStream(filter.getBytes("utf-8"));  
      Document document = getDocumentBuilder().parse(bin);  

      return document;
  }
  
    /**
     * Appends one slot per configured argument, then default status and patient slots when the
     * configuration lacks them, then a MetadataLevel slot. The root tag keeps the placeholder for
     * the caller to replace.
     */
    private StringBuffer _createMPQFindDocumentBySubmissionAdhocQuery(String patID, List<SQFilterArgument> querycfg, int timeRange)throws Exception
    {
      StringBuffer sq = new StringBuffer
                           ( "<AdhocQueryRequest xmlns='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' xmlns:query='urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0' xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' "+StartStopRowPattern+">"+
                                 "  <ResponseOption returnType = 'ObjectRef' returnComposedObjects='true'/>"+
                                 " <rim:AdhocQuery xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' id=\"urn_uuid_HALLO\">" 
                           );
            
      // These flags record whether the configuration already gave a status slot or a patient slot;
      // either $XDSDocumentEntryPatientId or $XDSSubmissionSetPatientId counts as the patient
      // slot. A missing status gets the Approved and Deprecated list, and a missing patient slot
      // gets patID when patID is not null.
      boolean 
             XDSDocumentEntryStatus         = false,
             XDSDocumentEntryPatientId      = false;            
 
      for(SQFilterArgument entry: querycfg)
      {
                        // Keys are normalised to start with $, so the equality checks below
                        // compare against the $ form.
                        String key          =  entry.getKey().startsWith("$") ? entry.getKey() : "$"+entry.getKey();
                        String value        =  entry.getValue();

                        // Any key with Time in its name has its value calculated, so its
                        // configured value must contain an allowed unit or query creation fails.
                        if( key.indexOf("Time") != -1 )
                        {
                          value = _getCalculatedDocDate(value, key);
                        }   
        
                        String slot = "\n" +
                                 "    <rim:Slot name=\""+key+"\"> \n" +
                                 "        <rim:ValueList> \n" +
                                 "            <rim:Value>"+value+"</rim:Value> \n" +
                                 "        </rim:ValueList> \n" +
                                 "      </rim:Slot> ";

                        sq.append("\n"+slot);

                        // A ...TimeTo key with a positive window also gets a From slot. With
                        // timeRange 7 and $XDSDocumentEntryServiceStopTimeTo set to
                        // 20240110000000, the slot $XDSDocumentEntryServiceStopTimeFrom gets
                        // 20240103000000.
                        if( timeRange > 0 && key.endsWith("TimeTo") )
                          {
                             // The day count is multiplied as a long, so large windows do not
                             // overflow int.
                             long from = sdf.parse(value).getTime() - timeRange * 86400000L;
                             sq.append("\n    <rim:Slot name=\""+key.substring(0, key.length()-2)+"From\"> <rim:ValueList> <rim:Value>"
                                       +sdf.format(new Date(from))+"</rim:Value> </rim:ValueList> </rim:Slot> ");
                          }
        
                        if( key.equals("$XDSDocumentEntryStatus") )
                          {
                             XDSDocumentEntryStatus = true;
                          }
        
                        if( key.equals("$XDSDocumentEntryPatientId") ) 
                          {
                             XDSDocumentEntryPatientId = true;
                          }         

                        if( key.equals("$XDSSubmissionSetPatientId") ) 
                          {
                             XDSDocumentEntryPatientId = true;
                          }         
      }
      // assemble the Slot's

      if(!XDSDocumentEntryStatus){
      // <rim:Slot name="$XDSDocumentEntryStatus"> 
      //        <rim:ValueList>  <rim:Value>('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')</rim:Value> 
      //        </rim:ValueList> 
      //    </rim:Slot> 
        sq.append("<rim:Slot name=\"$XDSDocumentEntryStatus\"> \n" +
                  "        <rim:ValueList>  <rim:Value>('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved','urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated')</rim:Value> \n" +
                  "        </rim:ValueList> \n" +
                  "    </rim:Slot> ");
      }
      
      // Only & and < are replaced in patID, so it parses as element text; the value is written
      // inside single quotes.
      if(!XDSDocumentEntryPatientId && patID != null){
        sq.append("<rim:Slot name=\"$XDSDocumentEntryPatientId\"> \n" +
                  "        <rim:ValueList>  <rim:Value>'"+patID.replace("&", "&amp;").replace("<", "&lt;")+"'</rim:Value> \n" +
                  "        </rim:ValueList> \n" +
                  "    </rim:Slot> ");
      }
      
      // request MetadataLevel 2:            
      sq.append("<rim:Slot name=\"$MetadataLevel\"> \n" +
              "        <rim:ValueList>  <rim:Value>2</rim:Value> \n" +
              "        </rim:ValueList> \n" +
              "    </rim:Slot> ");
      
      sq.append("</rim:AdhocQuery></AdhocQueryRequest>");         
      
      return sq;
    }
    
    private DocumentBuilder getDocumentBuilder() throws Exception
    {
      
      // The builder is created once per instance and reused for every later query.
      if(builder!=null)return builder;
      
      DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance();
      // Namespace awareness keeps the rim and query prefixes resolved in the parsed DOM.
      dbFactory.setNamespaceAware(true);
      // no DOCTYPE / external entities in the generated queries
      dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      builder = dbFactory.newDocumentBuilder();
  
      return builder;
    }
    
  }
