/*
 * Reads a localized string, named by the tag id, from the object's XML element into a string value
 * cached in the object's tag map.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public class TagReaderLocalizedString extends XdsTagReaderBase<String>{

    @Override
    public XdsValueString readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueString o = (XdsValueString) objBase.getTagMap().get(tag.getId());
        if (o == null) {
        	o = new XdsValueString(null);
            // Unlike the slot and identifier readers, this passes the raw DOM element rather than
            // the object.
            o.setValue(XdsObjectReader.getLocalizedStringValue(objBase.getXmlRef(),o, tag.getId()));
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
