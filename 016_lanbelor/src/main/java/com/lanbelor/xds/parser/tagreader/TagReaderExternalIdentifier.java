/*
 * Reads the external identifier named by the tag id into a string value that is cached in the
 * object's tag map.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public class TagReaderExternalIdentifier extends XdsTagReaderBase<String> {

    @Override
    public XdsValueString readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueString o = (XdsValueString) objBase.getTagMap().get(tag.getId());
        if (o == null) {
        	// Created before the read because the reader takes it as an argument; the returned
        	// text is then set on it.
        	o = new XdsValueString(null);
            o.setValue(XdsObjectReader.getSpecifiedExternalIdentifierValue(objBase,o, tag.getId()));
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
