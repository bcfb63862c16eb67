/*
 * Returns the single classification XdsObjectReader finds for the tag id on one object, caching it
 * in the object's tag map so the lookup runs once per object and tag.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public class TagReaderClassification extends XdsTagReaderBase<Object[]> {

    @Override
    public XdsValueClassification readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueClassification o = (XdsValueClassification) objBase.getTagMap().get(tag.getId());
        if (o == null) {
            o = XdsObjectReader.getClassification(objBase, tag.getId());
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
