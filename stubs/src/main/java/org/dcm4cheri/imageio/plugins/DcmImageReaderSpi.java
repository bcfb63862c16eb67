/*
 * Stand-in for dcm4che 1.x (org.dcm4cheri.imageio.plugins), which no registry serves: an Image
 * I/O reader for DICOM files with uncompressed grey pixel data (8 or 16 bits allocated, one or
 * more frames), source subsampling as the read parameter asks.
 */
package org.dcm4cheri.imageio.plugins;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

public class DcmImageReaderSpi extends ImageReaderSpi {
	public DcmImageReaderSpi() {
		super("dcm4che stand-in", "1.0", new String[] { "DICOM" }, new String[] { "dcm" },
				new String[] { "application/dicom" }, DcmImageReader.class.getName(),
				new Class[] { ImageInputStream.class }, null, false, null, null, null, null, false, null, null,
				null, null);
	}

	/**
	 * In this stub, any ImageInputStream is accepted without reading its bytes, so Image I/O may
	 * pick this reader for input that is not DICOM. dcm4che's SPI checks the stream for a DICOM
	 * file first.
	 */
	public boolean canDecodeInput(Object source) {
		return source instanceof ImageInputStream;
	}

	public ImageReader createReaderInstance(Object extension) {
		return new DcmImageReader(this);
	}

	public String getDescription(Locale locale) {
		return "DICOM image reader";
	}

	static class DcmImageReader extends ImageReader {
		private Dataset ds;

		DcmImageReader(ImageReaderSpi spi) {
			super(spi);
		}

		private Dataset ds() throws IOException {
			if (ds == null) {
				final ImageInputStream iis = (ImageInputStream) getInput();
				ds = new Dataset();
				ds.readFile(new InputStream() {
					public int read() throws IOException {
						return iis.read();
					}

					public int read(byte[] b, int off, int len) throws IOException {
						return iis.read(b, off, len);
					}
				}, null, -1);
			}
			return ds;
		}

		public int getNumImages(boolean allowSearch) throws IOException {
			return ds().getInt(Tags.NumberOfFrames, 1);
		}

		public int getWidth(int index) throws IOException {
			return ds().getInt(Tags.Columns, 0);
		}

		public int getHeight(int index) throws IOException {
			return ds().getInt(Tags.Rows, 0);
		}

		public Iterator<ImageTypeSpecifier> getImageTypes(int index) throws IOException {
			return Collections.singletonList(ImageTypeSpecifier.createFromBufferedImageType(
					ds().getInt(Tags.BitsAllocated, 8) > 8 ? BufferedImage.TYPE_USHORT_GRAY : BufferedImage.TYPE_BYTE_GRAY))
					.iterator();
		}

		/**
		 * In this stub, stream metadata is always null. dcm4che's reader returns the parsed data
		 * set as metadata.
		 */
		public IIOMetadata getStreamMetadata() {
			return null;
		}

		public IIOMetadata getImageMetadata(int index) {
			return null;
		}

		public BufferedImage read(int index, ImageReadParam param) throws IOException {
			int w = getWidth(index), h = getHeight(index);
			int bytes = ds().getInt(Tags.BitsAllocated, 8) > 8 ? 2 : 1;
			byte[] pix = ds().getBytes(Tags.PixelData);
			int frame = w * h * bytes;
			if (pix == null || pix.length < (index + 1) * frame)
				throw new IIOException("no uncompressed pixel data for frame " + index);
			int sx = param == null ? 1 : param.getSourceXSubsampling();
			int sy = param == null ? 1 : param.getSourceYSubsampling();
			int ox = param == null ? 0 : param.getSubsamplingXOffset();
			int oy = param == null ? 0 : param.getSubsamplingYOffset();
			int dw = (w - ox + sx - 1) / sx, dh = (h - oy + sy - 1) / sy;
			BufferedImage img = new BufferedImage(dw, dh, bytes == 2 ? BufferedImage.TYPE_USHORT_GRAY : BufferedImage.TYPE_BYTE_GRAY);
			WritableRaster r = img.getRaster();
			for (int y = 0; y < dh; y++)
				for (int x = 0; x < dw; x++) {
					int p = index * frame + ((oy + y * sy) * w + ox + x * sx) * bytes;
					r.setSample(x, y, 0, bytes == 2 ? (pix[p] & 0xff) | (pix[p + 1] & 0xff) << 8 : pix[p] & 0xff);
				}
			return img;
		}
	}
}
