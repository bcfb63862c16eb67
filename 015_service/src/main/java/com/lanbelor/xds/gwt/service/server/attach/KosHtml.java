/*
 * Writes an HTML table with one cell per SOP instance referenced in a DICOM dataset's Current
 * Requested Procedure Evidence Sequence, two cells to a row. write walks study, referenced series
 * and referenced SOP items in nested loops, and resolves each series' RetrieveAET to a WADO base
 * URI through a lazily created XdsInit. Structured report classes appear in an iframe as WADO
 * HTML. Every other object appears as a 256 by 256 WADO JPEG linked to the DicomWado servlet.
 */
package com.lanbelor.xds.gwt.service.server.attach;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

public class KosHtml 
{
	private Dataset ds = null;

	public KosHtml(Dataset ds)
	{
		this.ds = ds;
	}

	private XdsInit xdsinit = null;

	private static String _enc(String value) throws UnsupportedEncodingException
	{
		return (value == null) ? null : URLEncoder.encode(value, "UTF-8");
	}

	private String _getUrlForAET(String aet)
	throws Exception
	{
		if (xdsinit == null)
		{
			xdsinit = new XdsInit();
		}
		String uri = xdsinit.getURIforAET(aet);
		return uri + "?requestType=WADO&";
	}
	

	public void write(PrintWriter out)
		throws Exception
	{
		String block =   "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><body><TABLE> <TR>";
		out.println(block);

		// CurrentRequestedProcedureEvidenceSequence
		int rows = 0;
		// The vm of a sequence tag serves as its item count; a dataset without the sequence
		// produces an empty table.
		int len = ds.vm(Tags.CurrentRequestedProcedureEvidenceSeq);
		for (int i=0; i<len; i++)
		{
			Dataset elem = ds.getItem(Tags.CurrentRequestedProcedureEvidenceSeq, i);
			String stuid = elem.getString(Tags.StudyInstanceUID);
			int seqLen = elem.vm(Tags.RefSeriesSeq);
			for (int lw=0; lw<seqLen; lw++)
			{
				Dataset seq = elem.getItem(Tags.RefSeriesSeq, lw);
				String seruid = seq.getString(Tags.SeriesInstanceUID);
				String aet = seq.getString(Tags.RetrieveAET);
				// Resolved once per series; an unmapped RetrieveAET makes getURIforAET throw,
				// ending write after part of the table has been printed.
				String root = _getUrlForAET(aet);
				String origDcmtype = "contentType=application/dicom&";
				int sopLen = seq.vm(Tags.RefSOPSeq);
				for (int soplw=0; soplw<sopLen; soplw++)
				{
					Dataset sop = seq.getItem(Tags.RefSOPSeq, soplw);
					String sopuid = sop.getString(Tags.RefSOPInstanceUID);
					String sopclass = sop.getString(Tags.RefSOPClassUID);
					System.out.println("sopclass:" + sopclass);
					String type = "contentType=image/jpeg&";
					
					String frmNr = sop.getString(Tags.RefFrameNumber);
					if ((frmNr == null) || frmNr.length() == 0)
						frmNr = sop.getString(0x00286020); // (0028,6020) Frame Numbers of Interest
					// Closes the row before a third cell, so five instances give rows of two, two
					// and one.
					if (rows == 2)
					{
						out.println("</TR>");
						out.println("<TR>");
						rows = 0;
					}
					
					// Basic Text SR, Enhanced SR, Comprehensive SR
					if ((sopclass != null)
						&& (sopclass.equals("1.2.840.10008.5.1.4.1.1.88.11") 
							|| sopclass.equals("1.2.840.10008.5.1.4.1.1.88.22")
							|| sopclass.equals("1.2.840.10008.5.1.4.1.1.88.33")
						))
					{
						type = "contentType=text/html&";
						String src = root +  type + "studyUID="+_enc(stuid)+"&seriesUID="+_enc(seruid)+"&objectUID="+_enc(sopuid);
						System.out.println("SRC:"+ src);
						block = "<TD><iframe src=\""+src+"\" border=3/></TD>";
					}
					else
					{
						System.out.println("RefFrameNumber:"+frmNr);
						// The thumbnail asks the WADO service itself for a JPEG of 256 rows by 256
						// columns, with the frame appended only when one was found.
						String src = root +  type + "studyUID="+_enc(stuid)+"&seriesUID="+_enc(seruid)+"&objectUID="+_enc(sopuid)+"&rows=256&columns=256";
						if ((frmNr != null) && (frmNr.length() > 0))
							src = src.concat("&frameNumber="+_enc(frmNr));

						String origdcm = root +  origDcmtype + "studyUID="+_enc(stuid)+"&seriesUID="+_enc(seruid)+"&objectUID="+_enc(sopuid);
						if ((frmNr != null) && (frmNr.length() > 0))
							origdcm = origdcm.concat("&frameNumber="+_enc(frmNr));

						// The link goes to the DicomWado servlet relative to this page and passes
						// aet, so the servlet resolves the same WADO base itself; the servlet
						// reads frameNumber as an integer image index.
						origdcm = "DicomWado?studyUID="+_enc(stuid)+"&seriesUID="+_enc(seruid)+"&objectUID="+_enc(sopuid)+"&aet="+_enc(aet);

						if ((frmNr != null) && (frmNr.length() > 0))
							origdcm = origdcm.concat("&frameNumber="+_enc(frmNr));

						block = "<TD><a target=\"_blank\" href=\"" + origdcm
								+ "\" > <IMG src=\"" + src
								+ "\" border=3 borderColor=red /></a></TD>";

					}
					
					System.out.println("block:" + block);
					out.println(block);
					rows++;
				}
			}
		}

		block =   "</TR> </TABLE> </body> </html> ";
		out.println(block);
	}

}
