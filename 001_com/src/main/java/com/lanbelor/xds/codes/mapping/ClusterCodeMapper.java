/*
 * Eagerly builds the single BaseCodeMapper with argument "Cluster" and hands it out through
 * instance(); the private constructor prevents other instances.
 */
package com.lanbelor.xds.codes.mapping;

/** use ClusterCodeMapper.instance().getCodeMapper().getCodeMap ...
 *
 */
public class ClusterCodeMapper extends BaseCodeMapper {
	
	private static ClusterCodeMapper instance = new ClusterCodeMapper();
	private ClusterCodeMapper() {
		super("Cluster");
	}
	
	public static ClusterCodeMapper instance(){
		return instance;
	}
}
