/*
 * Reads the single slot value named by the tag id into a string value and caches it in the
 * object's tag map.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public class TagReaderSlot extends XdsTagReaderBase<String> {

    @Override
    public XdsValueString readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueString o = (XdsValueString) objBase.getTagMap().get(tag.getId());
        if (o == null) {
        	// Built empty so it can be handed to the slot reader before its text is set.
        	o = new XdsValueString(null);
            o.setValue(XdsObjectReader.getSpecifiedSlotValue(objBase,o,tag.getId()));
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
