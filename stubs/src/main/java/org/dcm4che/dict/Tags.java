/*
 * Stand-in for dcm4che 1.x (org.dcm4che.dict), which no registry serves: the DICOM tags its
 * callers name, as (group << 16 | element).
 */
package org.dcm4che.dict;

public class Tags {
	public static final int RetrieveAET = 0x00080054;
	public static final int RefSeriesSeq = 0x00081115;
	public static final int RefSOPClassUID = 0x00081150;
	public static final int RefSOPInstanceUID = 0x00081155;
	public static final int RefFrameNumber = 0x00081160;
	public static final int RefSOPSeq = 0x00081199;
	public static final int StudyInstanceUID = 0x0020000D;
	public static final int SeriesInstanceUID = 0x0020000E;
	public static final int NumberOfFrames = 0x00280008;
	public static final int Rows = 0x00280010;
	public static final int Columns = 0x00280011;
	public static final int BitsAllocated = 0x00280100;
	public static final int CurrentRequestedProcedureEvidenceSeq = 0x0040A375;
	public static final int PixelData = 0x7FE00010;
}
