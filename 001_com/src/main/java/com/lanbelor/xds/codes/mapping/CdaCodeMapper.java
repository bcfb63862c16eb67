package com.lanbelor.xds.codes.mapping;

/** singleton code mapper for the "cda" code maps
 *
 */
public class CdaCodeMapper extends BaseCodeMapper {
	
	/**
	 * Created eagerly when the class loads; the private constructor prevents further instances.
	 */
	private static CdaCodeMapper instance = new CdaCodeMapper();
	private CdaCodeMapper() {
		super("cda");
	}
	
	public static CdaCodeMapper instance(){
		return instance;
	}
}
