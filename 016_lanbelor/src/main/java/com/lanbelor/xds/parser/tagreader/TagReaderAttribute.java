/*
 * Reads the XML attribute named by the tag id from the object's DOM element, wraps it as a string
 * value and caches it in the tag map.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import org.w3c.dom.Element;

public class TagReaderAttribute extends XdsTagReaderBase<String> {

    @Override
    public XdsValueString readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueString o = (XdsValueString) objBase.getTagMap().get(tag.getId());
        if (o == null) {
            Element xmlRef = objBase.getXmlRef();
            // The DOM returns an empty string, not null, when the attribute is absent.
            String atrV = xmlRef.getAttribute(tag.getId());
            o = new XdsValueString(atrV);
            o.setXmlRef(objBase.getXmlRef());
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
