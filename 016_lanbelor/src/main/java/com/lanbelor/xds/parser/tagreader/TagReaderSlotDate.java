/*
 * Reads the slot named by the tag id and stores its text on a date value built with the time zone
 * from the object's configuration, then caches that date value in the object's tag map.
 */
package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.Date;

public class TagReaderSlotDate extends XdsTagReaderBase<Date> {

    @Override
    public XdsValueDate readTag(XdsObjBase objBase, XdsTagBase tag) throws Exception {
        XdsValueDate o = (XdsValueDate) objBase.getTagMap().get(tag.getId());
        if (o == null) {
        	o = new XdsValueDate(objBase.getCfg().getTimeZone());
            o.setValueStr(XdsObjectReader.getSpecifiedSlotValue(objBase, o,tag.getId()));
            objBase.getTagMap().put(tag.getId(), o);
        }
        return o;
    }

}
