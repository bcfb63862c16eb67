/*
 * Reads a tag's version info string once per object and caches it in the object's tag map under
 * the tag id, so later calls return the same XdsValueString without reading the XML again.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public class TagReaderVersionInfo
      extends
         XdsTagReaderBase<String> {
   @Override
   public XdsValueString readTag(XdsObjBase objBase, XdsTagBase tag)
         throws Exception {
      XdsValueString o = (XdsValueString)objBase.getTagMap().get(tag.getId());
      if(o == null) {
         o = new XdsValueString(null);
         o.setValue(XdsObjectReader.getVersionInfoStringValue(objBase.getXmlRef(),
               o, tag.getId()));
         objBase.getTagMap().put(tag.getId(), o);
      }
      return o;
   }
}
