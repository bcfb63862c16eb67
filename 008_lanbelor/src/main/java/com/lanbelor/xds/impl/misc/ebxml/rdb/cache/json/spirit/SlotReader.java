/*
 * Yields the ValueList Value of a Slot, keyed by the slot's own name, and can be limited to a
 * single slot name.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

import com.lanbelor.json.JSONObject;

class SlotReader extends JsonEbxmlReader<Object> {
	private String readOnlySlotWithName = null;

	public SlotReader(String name) {
		readOnlySlotWithName = name;
	}

	public SlotReader() {
	}

	@Override
	public String getElementName() {
		return "Slot";
	}

	@Override
	protected ReaderData<Object> _read(JSONObject jsonobject) throws Exception {
		String name = jsonobject.getString("name");

		// When a name filter is set, slots with any other name return null; the no-argument
		// constructor leaves the filter null, so every slot is accepted.
		if (readOnlySlotWithName != null) {
			if (!readOnlySlotWithName.equals(name))
				return null;
		}
		JSONObject val = jsonobject.getJSONObject("ValueList");
		if (val == null)
			return null;

		Object o = val.get("Value", false);
		if (o == null)
			return null;

		System.out.println("Slot o:" + o.getClass() + " o:" + o);
		return new ReaderData<Object>(name, o);

	}

}
