/*
 * Collects classifications for the tag id from the object's slots into a classification list, then
 * caches that list in the object's tag map.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.ArrayList;

public class TagReaderSlotClassificationList extends XdsTagReaderBase<ArrayList<XdsValueClassification>> {

    @Override
    public XdsValueClassificationList readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueClassificationList o = (XdsValueClassificationList) objBase.getTagMap().get(tag.getId());
        if (o == null) {
        	o= new XdsValueClassificationList();
            // No result is taken from this call; the list passed in is what gets cached, so it
            // must be created first.
            XdsObjectReader.getMultiClassificationFromSlotList(objBase,o, tag.getId());
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
