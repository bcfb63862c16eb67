package com.lanbelor.xds.impl.misc.dsub;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.ByteArrayInputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers of the DSUB broker: the time stamps written to and compared in Ihesubs, Ihesubsorder
 * and IhesubUID, the parsing of built response strings and the ObjectRef form of a Notify.
 *
 * All time stamps are plain digit strings in UTC, so that a value written by one method and one
 * compared by another (odatetime is written with createDateTimestampNoFormat(10) after a failed
 * send and compared against createUTCDateTimestampNoFormat(0)) share one clock, and so that the
 * fixed width makes the string order of the columns the time order.
 */
public class Tool
{
   private static final String RIM_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

   private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);
   private static final DateTimeFormatter MILLIS  = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS").withZone(ZoneOffset.UTC);

   //--------------------------------------------------------
   private Instant _now(long offsetMin)
   {
      return Instant.now().plus(offsetMin, ChronoUnit.MINUTES);
   }

   /**
    * Now plus offsetMin minutes (negative values lie in the past) as yyyyMMddHHmmss in UTC, e.g.
    * "20240229133005". Used for sdatetime and odatetime and for the "odatetime < ?" comparison.
    */
   public String createUTCDateTimestampNoFormat(int offsetMin)
   {
      return SECONDS.format(_now(offsetMin));
   }

   /**
    * Same form and clock as createUTCDateTimestampNoFormat (yyyyMMddHHmmss, UTC). A failed order
    * gets createDateTimestampNoFormat(10) as odatetime, so it is selected again ten minutes later.
    */
   public String createDateTimestampNoFormat(long offsetMin)
   {
      return SECONDS.format(_now(offsetMin));
   }

   /**
    * Now plus offsetMin minutes as yyyyMMddHHmmssSSS in UTC (17 digits), e.g.
    * "20240229133005123". Used for ptime: it is written with 0 when an order is claimed and
    * compared with "ptime < ?" against -pastPtimeMinutes.
    */
   public String createDateTimeMillistTimestampNoFormat(long offsetMin)
   {
      return MILLIS.format(_now(offsetMin));
   }

   //--------------------------------------------------------
   /**
    * Parses the UTF-8 bytes of mess with the namespace-aware builder of ident.
    */
   public Document createDocumentFromString(IdentC ident, String mess) throws Exception
   {
      ByteArrayInputStream bin = new ByteArrayInputStream(mess.getBytes("utf-8"));
      return ident.getDocumentBuilder().parse(bin);
   }

   //--------------------------------------------------------
   /**
    * Turns a Notify that carries full metadata into the ihe:MinimalDocumentEntry form: in every
    * rim:RegistryObjectList of the SOAP body each registry object is replaced by an rim:ObjectRef
    * with its id (and its home attribute, if it has one). ObjectRefs already present are kept,
    * children without an id are dropped, because nothing can refer to them. The message is
    * changed in place and returned.
    */
   public SOAPMessage convertToObjectRef(SOAPMessage rq, STL stl) throws Exception
   {
      Element bodyRoot = STLSoapUtil.getSingleBodyRootElem(rq, true);
      NodeList lists = bodyRoot.getElementsByTagNameNS(RIM_NS, "RegistryObjectList");
      // copy first: the NodeList is live
      List<Element> listV = new ArrayList<Element>();
      for (int i = 0; i < lists.getLength(); i++)
      {
         listV.add((Element) lists.item(i));
      }

      int converted = 0;
      for (Element list : listV)
      {
         List<Element> children = new ArrayList<Element>();
         for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling())
         {
            if (n.getNodeType() == Node.ELEMENT_NODE)
               children.add((Element) n);
         }
         for (Element child : children)
         {
            if (RIM_NS.equals(child.getNamespaceURI()) && "ObjectRef".equals(child.getLocalName()))
               continue;

            String id = child.getAttribute("id");
            if (id == null || id.length() == 0)
            {
               stl.debug("convertToObjectRef: drop <" + child.getNodeName() + "> without id.");
               list.removeChild(child);
               continue;
            }
            String prefix = list.getPrefix();
            Element ref = list.getOwnerDocument().createElementNS(RIM_NS, (prefix == null || prefix.length() == 0) ? "ObjectRef" : prefix + ":ObjectRef");
            ref.setAttribute("id", id);
            String home = child.getAttribute("home");
            if (home != null && home.length() > 0)
               ref.setAttribute("home", home);
            list.replaceChild(ref, child);
            converted++;
         }
      }
      rq.saveChanges();
      stl.debug("convertToObjectRef: " + converted + " objects in " + listV.size() + " RegistryObjectList(s) replaced by ObjectRef.");
      return rq;
   }
}
