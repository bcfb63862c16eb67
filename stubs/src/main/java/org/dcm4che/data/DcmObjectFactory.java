/*
 * Stand-in for dcm4che 1.x (org.dcm4che.data), which no registry serves: makes empty data sets.
 */
package org.dcm4che.data;

public class DcmObjectFactory {
	private static final DcmObjectFactory INSTANCE = new DcmObjectFactory();

	public static DcmObjectFactory getInstance() {
		return INSTANCE;
	}

	public Dataset newDataset() {
		return new Dataset();
	}
}
