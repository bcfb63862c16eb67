/*
 * Returns every classification of one registry object, read through XdsObjectReader on the first
 * request and then cached in the object's tag map under the tag id.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.ArrayList;

public class TagReaderAllClassificationList extends XdsTagReaderBase<ArrayList<XdsValueClassification>> {

    @Override
    public XdsValueClassificationList readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueClassificationList o = (XdsValueClassificationList) objBase.getTagMap().get(tag.getId());
        // Only a miss reads the XML; later calls with the same tag id return the stored instance.
        if (o == null) {
            o = XdsObjectReader.getAllClassifications(objBase);
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
