/*
 * Returns every classification XdsObjectReader finds for the tag id on one object, as a list,
 * caching it in the object's tag map so repeated reads share one instance.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.ArrayList;

public class TagReaderClassificationList extends XdsTagReaderBase<ArrayList<XdsValueClassification>> {

    @Override
    public XdsValueClassificationList readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueClassificationList o = (XdsValueClassificationList) objBase.getTagMap().get(tag.getId());
        if (o == null) {
            // Unlike the reader for all classifications, this lookup is narrowed to the tag id.
            o = XdsObjectReader.getMultiClassification(objBase, tag.getId());
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
