/*
 * Serves one DICOM object as a JPEG of one frame, reduced to fit 512 by 512 pixels. doGet reads
 * the single-valued request parameters and builds a WADO URL from the base URI that a lazily
 * created XdsInit holds for the requested AET. It copies the remote bytes into a temporary file
 * and passes that file to storeIcon, which decodes the frame with the dcm4che image reader and
 * writes the JPEG straight to the response. The temporary file is deleted whether decoding
 * succeeds or fails, and POST is handled exactly as GET.
 */
package com.lanbelor.xds.gwt.service.server.attach;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dcm4cheri.imageio.plugins.DcmImageReaderSpi;

public class DicomWado extends HttpServlet 
{

	public void destroy() 
	{
		super.destroy();
	}

	/**
	 * Returns the value only when the parameter occurs exactly once; an absent or repeated
	 * parameter, such as aet=a&aet=b, yields null.
	 */
	private String _getMapValue(String key, Map map)
	{
		String[] values = (String[])map.get(key);
		if ((values != null) && values.length == 1)
			return values[0];
		return null;
	}

	private static String _enc(String value) throws UnsupportedEncodingException
	{
		return (value == null) ? null : URLEncoder.encode(value, "UTF-8");
	}



	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		Map map = request.getParameterMap();
		String aet = _getMapValue("aet", map);
		String studyUID = _getMapValue("studyUID", map);
		String seriesUID = _getMapValue("seriesUID", map);
		String objectUID = _getMapValue("objectUID", map);
		String frameNumber = _getMapValue("frameNumber", map);

		// The frame number becomes the reader's image index, so an absent or empty parameter
		// selects index 0, the first image.
		int frm = 0;
		if ((frameNumber != null) && frameNumber.length() > 0)
			frm = Integer.parseInt(frameNumber);

		InputStream in = null;

		OutputStream out = response.getOutputStream();
		try 
		{
			String root = _getUrlForAET(aet);
			// The base from _getUrlForAET already ends in '&', so the UIDs are appended directly;
			// a null UID passes through _enc unchanged and is concatenated as the text null.
			String wadourl = root + "studyUID="+_enc(studyUID)+"&seriesUID="+_enc(seriesUID)+"&objectUID="+_enc(objectUID);
			System.out.println("WADO/DICOM uri:" + wadourl);
			// Set before any byte is written, because the header can no longer change once the
			// response body has started.
			response.setContentType("image/jpeg");
			
			URL url = new URL(wadourl);
			in = url.openStream();
			// temporary file, so the request parameter cannot choose the path
			File file = File.createTempFile("wado", null);
			try
			{
				FileOutputStream fout = new FileOutputStream(file);
				try
				{
					byte [] b = new byte[16416];
					int len = 0;
					while ((len = in.read(b)) != -1)
					{
						fout.write(b,0,len);
					}
				}
				finally
				{
					fout.close();
				}

				storeIcon(file, 512, 512, out, frm);
				System.out.println("file:"+file+" len:"+file.length());
			}
			finally
			{
				file.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Once JPEG bytes have reached the client the status has already been sent, so an
			// error code is only possible while the response is uncommitted.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		finally 
		{
			if (in != null)
				in.close();
		}
		
		out.close();
	}

	private XdsInit xdsinit = null;

	private String _getUrlForAET(String aet)
		throws Exception
	{
		// Created on first use and kept, so the properties file is read once per servlet instance
		// rather than once per request.
		if (xdsinit == null)
		{
			xdsinit = new XdsInit();
		}
		String uri = xdsinit.getURIforAET(aet);
		return uri + "?requestType=WADO&contentType=application/dicom&";
	}




	private static ImageReaderSpi readerSpi = new DcmImageReaderSpi();


	private synchronized void storeIcon(File image,
			int w,int h,OutputStream out, int index) throws IOException, Exception
	{
		int iconMaxWidth = w;
		int iconMaxHeight = h;

		long ts1 = System.currentTimeMillis();
		ImageInputStream iis =new FileImageInputStream(image);

		try 
		{
			ImageReader reader =readerSpi.createReaderInstance();
			reader.setInput(iis,true );

			int numImages = reader.getNumImages(true);

			int imageWidth = reader.getWidth(index);
			int imageHeight = reader.getHeight(index);

			// subsample large images down to the icon size
			ImageReadParam param = reader.getDefaultReadParam();
			if ((imageWidth > iconMaxWidth) || (imageHeight > iconMaxHeight))
			{
				// Chooses the smallest whole step that fits both limits: a 1024x768 image gives 1
				// + max(1023/512, 767/512) = 2 and is read as 512x384, while an image of exactly
				// 512x512 skips this branch and is read at full size.
				int subsampling = 1 + (Math.max((imageWidth - 1) / iconMaxWidth, (imageHeight - 1) / iconMaxHeight));
				param.setSourceSubsampling(subsampling, subsampling, (subsampling / 2), (subsampling / 2));
			}

			BufferedImage bi = reader.read(index, param);
			ImageIO.write(bi, "jpeg", out);
			bi.flush();
			bi = null;
		} 
		finally 
		{
			try 
			{
				iis.close();
			} catch (IOException e) 
			{
			}
		}
	} 



	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		doGet(request, response);
	}

	public void init() throws ServletException 
	{
	}

}
