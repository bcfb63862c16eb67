/*
 * Returns all slots of one registry object as a wrapped list of string lists, filled by
 * XdsObjectReader on first use and then cached in the object's tag map under the tag id.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueObj;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.List;

public class TagReaderAllSlotList extends XdsTagReaderBase<List<XdsValueStringList>> {

    @Override
    public XdsValueObj<List<XdsValueStringList>> readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        // This cast is unchecked, so the generic element type is not verified at runtime.
        XdsValueObj<List<XdsValueStringList>> o = (XdsValueObj<List<XdsValueStringList>>) objBase.getTagMap().get(tag.getId());
        if (o == null) {
            o = XdsObjectReader.getAllSlots(objBase);
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
