/*
 * Holds the key and value that one reader produces; the constructor prints both to standard output
 * each time it runs.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.json.spirit;

public class ReaderData<A> {

	private String key = null;
	private A value = null;
	
	protected ReaderData( String key, A value ){
		System.out.println("ReaderData key:" + key + " value:" + value );
		this.key = key;
		this.value = value;
	}
	
	protected void _setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	
	protected void _setValue(A value) {
		this.value = value;
	}
	
	public A getValue() {
		return value;
	}
}
