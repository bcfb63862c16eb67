/*
 * Exposes a stored document as a DataSource. Each getInputStream call opens a fresh stream from
 * the storage handler and passes it through ReadDataImpl for decryption and decompression, so the
 * content can be read repeatedly. Writing is not supported.
 */
package com.lanbelor.xds.repository.handler.impl.misc;

import com.lanbelor.xds.repository.handler.impl.misc.esig.ReadDataImpl;
import com.lanbelor.xds.repository.handler.impl.misc.store.StorageFactory;
import com.lanbelor.xds.repository.handler.impl.misc.store.StoreData;
import com.lanbelor.xds.utils.base.IdentC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * RepeatableInputDataSource: wrapper class for creating a InputStream for content stored in the filesystem.<br>
 */
public class RepeatableInputDataSource implements DataSource {

	private ReadDataImpl rimpl;
	private StoreData std;
	private IdentC ident=null;

	public RepeatableInputDataSource(IdentC ident, RepUriData repdata) throws Exception {
		rimpl = new ReadDataImpl(ident, repdata);
		std = StorageFactory.createStorageHandl(ident, repdata);
		this.ident = ident;
	}

	public boolean hasSignature() {
		return rimpl.hasSignature();
	}
	
	/**
	 * Returns null until getInputStream has unpacked an ASIC_S document, because ReadDataImpl only
	 * fills the signature while it builds that stream.
	 */
	public byte[] getSignatureData() {
		return rimpl.getSignatureData();
	}
	
	public String getContentType() {
		return rimpl.getRepUriData().getDocmime();
	}

	public InputStream getInputStream() throws IOException {
		try {
			InputStream storeIn = std.getInputStream(rimpl.getRepUriData());
			InputStream docIn;
			try {
				// If wrapping fails, no caller will ever receive the raw store stream, so it is
				// closed here. A failure during that close is attached to the original exception
				// as suppressed.
				docIn = rimpl.getSignedDataInputStream(storeIn);
			} catch (Exception e) {
				try {
					storeIn.close();
				} catch (IOException ce) {
					e.addSuppressed(ce);
				}
				throw e;
			}
			ident.getStl().debug("create InputStream::" + docIn.hashCode());
			return docIn;
		} catch (Exception e) {
			// Any failure reaches the caller as an IOException, the only checked exception this
			// method declares.
			throw new IOException(e);
		}
	}

	public String getName() {
		return "RepeatableInputDataSource" + this.hashCode();
	}

	public OutputStream getOutputStream() throws IOException {
		return null;
	}
}
