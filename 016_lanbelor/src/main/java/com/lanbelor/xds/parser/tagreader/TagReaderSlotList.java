/*
 * Reads every value of the slot named by the tag id into a string list value and caches it in the
 * object's tag map.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.List;

public class TagReaderSlotList extends XdsTagReaderBase<List<String>> {

    @Override
    public XdsValueStringList readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
    	XdsValueStringList o = (XdsValueStringList) objBase.getTagMap().get(tag.getId());
        if (o == null) {
        	// Created with a null list, passed to the reader, then given the list the reader
        	// returns.
        	o = new XdsValueStringList(null);
            o.setValue(XdsObjectReader.getSpecifiedSlotMultiValue(objBase, o, tag.getId()));
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
