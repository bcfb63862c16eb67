/*
 * Serves the object's own id value for this tag, storing it in the tag map so it is read through
 * the same per-tag cache as the other tag readers.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public class TagReaderID extends XdsTagReaderBase<String> {

    @Override
    public XdsValueString readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueString o = (XdsValueString) objBase.getTagMap().get(tag.getId());
        if (o == null) {
        	o = objBase.getId();
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
