/*
 * Turns configured SQFilterArgument children into XPath tests and checks XDS documents against
 * them. afterInitCS builds a rim:AdhocQuery DOM from the arguments with patient *, passes it to
 * SubscribeFilter.createFilter to fill xPathexpV, and fails unless the vector ends up larger than
 * the argument list. matches then evaluates the stored expressions against a document's XML and
 * accepts the document only when all of them are true.
 */
package com.lanbelor.xds.impl.misc.rtm;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.impl.misc.dsub.SubscribeFilter;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;

public class StoredQueryXPathFilterCfg extends SusiResourceImpl 
  {    
    private static final long serialVersionUID = 1L;

  /**
   * Expressions filled during afterInitCS and read in order by matches.
   */
  Vector <XPathExpression>          xPathexpV     = new Vector <XPathExpression>();
    private DocumentBuilder         builder;

  static
    {
System.out.println("static: StoredQueryXPathFilterCfg");
      COBClassModel.instance().addClassDef(StoredQueryXPathFilterCfg.class.getSimpleName(), StoredQueryXPathFilterCfg.class, "XPATH Query Resource");
    }

    public static void init()
      {
        // Loads SQFilterArgument so its class is registered before the children are filtered by
        // it.
        SQFilterArgument.init();
      }

    @Override
    public void afterInitCS() throws CodeSystemException
      {
          super.afterInitCS();
          
          System.out.println("start afterInitCS: StoredQueryXPathFilterCfg for '"+getKey()+"'");
          // gen querycfg table:
          List<SQFilterArgument> querycfg = new IteratorCOBImpl(getChilds(), 
                                             new COBIteratorFilter[] 
                                             { 
                                              new COBIteratorFilterClass(SQFilterArgument.class) 
                                             }
                                            ).getList();

          try
          {
           // validating query:
           _createFilter(querycfg);
           System.out.println("afterInitCS StoredQueryXPathFilterCfg: cfg.size="+querycfg.size()+" xPathexpV.size="+(xPathexpV.size()-1));
           // A valid setup needs more expressions than arguments; equal or fewer is reported as
           // undefined argument keys. This exception is itself caught below and wrapped, so it
           // appears as the cause.
           if( querycfg.size() >= xPathexpV.size() )
             {
               throw new CodeSystemException("Can't create SQFilter. Undefined SQFilterArgument.key's used. for: "+buildCfgHierarchyInfo());
             }

         } catch(Exception e)
         {
           // Every failure, including the size check above, is rethrown with the configuration
           // hierarchy from buildCfgHierarchyInfo.
           throw   new CodeSystemException("Can't create SQFilter  found for: "+buildCfgHierarchyInfo(),e);
         }
      }

      private void _createFilter(List<SQFilterArgument> querycfg) throws Exception
      {
                    // * is passed as patID and appears in the query only when no configured key
                    // names the document-entry patient ID.
                    Document sq = _createFindDocumentAdhocQuery("*", querycfg);
                    // Filter building logs to an STLSysOut rather than to a transaction log.
                    STL               stl    = new STLSysOut();
                    IdentC            ident  = new IdentC(null,null,null,stl);
                    SubscribeFilter   scbf   = new SubscribeFilter(ident);
                    
                    // createFilter receives the query root, the vector to fill and the string
                    // ihe:FullDocumentEntry.
                    scbf.createFilter(stl, sq.getDocumentElement(), xPathexpV, "ihe:FullDocumentEntry");
      }


    
  
    /**
     * Evaluates each expression as a boolean against docFromReq.getXmlRef() in stored order and
     * stops at the first false, so the result is an AND of all of them. With an empty vector,
     * found stays false and the document is rejected.
     */
    public boolean matches(XdsDoc docFromReq, STL log) throws Exception
      {
    
          Boolean found;
          found=false;
          log.debug("now start with XPath Filter, xpath-filterelements found " +xPathexpV.size());
          Enumeration<XPathExpression> expren = xPathexpV.elements();
          int tmplw = 1;
          while(expren.hasMoreElements() )
            {
              XPathExpression expr = expren.nextElement();                    
            // XPathConstants.BOOLEAN makes evaluate return a Boolean, so the cast holds; an
            // evaluation error propagates to the caller.
            found =(Boolean)expr.evaluate(docFromReq.getXmlRef(), XPathConstants.BOOLEAN);
              log.debug( (tmplw++)+". xpath filter result value:"+found);
              if (!found)
                {
                  break;
                }
            }

          if(!found ){
            log.debug("Document doesn't match.");
            return false;
          }

           log.debug("Document match !");
           return true;   
        }

      /**
       * Unlike StoredQueryFilterCfg, values are copied into slots unchanged, with no time
       * calculation, no status default and no AdhocQueryRequest wrapper around the rim:AdhocQuery
       * root.
       */
      private Document _createFindDocumentAdhocQuery(String patID, List<SQFilterArgument> querycfg)throws Exception
      {
        StringBuffer sq = new StringBuffer
                            ( "<rim:AdhocQuery xmlns:rim='urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0' id=\"urn:uuid:aa2332d0-f8fe-11e0-be50-0800200c9a66\">"
                            );

                  // Set when any configured key contains XDSDocumentEntryPatientId, with or
                  // without $. Otherwise, a patient slot with patID in single quotes is added
                  // after the loop.
                  boolean 
                         XDSDocumentEntryPatientId      = false;            

                  for(SQFilterArgument entry: querycfg)
                  {
                                    // Keys get a leading $ when they lack one, to form the slot
                                    // names.
                                    String key          =  entry.getKey().startsWith("$") ? entry.getKey() : "$"+entry.getKey();
                                    String value        =  entry.getValue();

                                    String slot = "\n" +
                                             "    <rim:Slot name=\""+key+"\"> \n" +
                                             "        <rim:ValueList> \n" +
                                             "            <rim:Value>"+value+"</rim:Value> \n" +
                                             "        </rim:ValueList> \n" +
                                             "      </rim:Slot> ";

                                    sq.append("\n"+slot);

                                    if(      entry.getKey().contains("XDSDocumentEntryPatientId") ) 
                                      {
                                        XDSDocumentEntryPatientId = true;
                                      }         
                                    }
                              // assemble the Slot's

                              if(!XDSDocumentEntryPatientId){
                                // <rim:Slot name="$XDSDocumentEntryPatientId"> 
                                //     <rim:ValueList> 
                                //          <rim:Value>'*'</rim:Value> 
                                //     </rim:ValueList> 
                                // </rim:Slot>
                                sq.append("<rim:Slot name=\"$XDSDocumentEntryPatientId\"> \n" +
                                          "        <rim:ValueList>  <rim:Value>'"+patID+"'</rim:Value> \n" +
                                          "        </rim:ValueList> \n" +
                                          "    </rim:Slot> ");
                              }
                              sq.append("</rim:AdhocQuery>");
    
                              // The assembled text is parsed as UTF-8 with the cached builder, so
                              // a value that breaks the XML fails here at load time.
                              ByteArrayInputStream bin = new ByteArrayInputStream(sq.toString().getBytes("utf-8"));  
                              Document document = getDocumentBuilder().parse(bin);  

                              return document;
                            }
    private DocumentBuilder getDocumentBuilder() throws Exception
      {
        // Built on first use and reused for later parses.
        if(builder!=null)return builder;

        DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance();
        dbFactory.setNamespaceAware(true);
        // no DOCTYPE / external entities in the generated queries
        dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        builder = dbFactory.newDocumentBuilder();

        return builder;
      }

}
