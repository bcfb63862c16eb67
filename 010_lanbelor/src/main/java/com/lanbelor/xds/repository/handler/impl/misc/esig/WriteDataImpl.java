package com.lanbelor.xds.repository.handler.impl.misc.esig;

import com.lanbelor.ets.etsi.asic.io.AsicSWriterStream;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.repository.handler.impl.misc.store.CryptTool;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class WriteDataImpl {

	private final IdentC identp;

	private FileInfo documentFileInfo = null;

	private byte[] signature = null;
	
	private InputStream docin = null;

	private int writeBufferSize = 4096;

	private int ZipCompressionLevel = -1;

	/**
	 * Konstruktor
	 * 
	 * @param attin - InputStream der darüber signiert werden soll
	 * @param signature - digitale Signatur für attin
	 * @param identp - RepStoreHandlParams
	 * @throws Exception
	 */
	public WriteDataImpl(InputStream attin, byte[] signature, IdentC identp,
			int writeBufferSize, int ZipCompressionLevel) throws Exception {
		this.identp = identp;
		this.docin = attin;
		this.signature = signature;
		this.writeBufferSize = writeBufferSize;
		this.ZipCompressionLevel = ZipCompressionLevel;
	}

	/**
	 * Gibt systemweit die Einstellung zur Verschlüsselung wieder
	 * 
	 * @return true: Dokument soll verschlüsselt werden
	 * @throws IOException
	 */
	protected boolean _encryptDocument() throws IOException {
		return identp.getAttrValBool(ConfigKeys.cryptDocument, false);
	}

	/**
	 * Schreibt das Dokument weg. .
	 * 
	 * @param docout Ausgangsstrom wo reingeschrieben wird
	 */
	public void write(OutputStream docout, String mimeType, STL log) throws Exception {
		// Runs the write only once. Later calls are ignored because docin has already been
		// consumed and the result is cached.
		if (documentFileInfo == null)
			documentFileInfo = _write(docin, docout, mimeType, signature, log);
	}

	/**
	 * Gibt die Informationen über das gespeicherte File wieder .
	 * 
	 * @return Information über das geschriebene Dokument
	 */
	public FileInfo getFileInfo() throws IOException {
		// Throws until write has completed without an exception.
		if (documentFileInfo == null)
			throw new IOException("First call createAsicS.");
		return this.documentFileInfo;
	}

	/**
	 * Zusatz-informationen über das gespeicherte Dokument.
	 * 
	 */
	public class FileInfo {
		public int size = 0;
		public String md5String = "";
		public String compr = "";
		public String mdsha256str = "";

		/** wenn leer, dann ohne Verschlüsselung */
		public String cryptKey = "";

		public String toString() {
			String s = super.toString();
			s = s.concat(" size:" + size + " compr:" + compr + " cryptKey:" + cryptKey);
			return s;
		}
	}

	/**
	 * Layers from the outside in: GZIP (unsigned only), then optional encryption, then docout.
	 * Data is therefore compressed before it is encrypted.
	 */
	private FileInfo _write(InputStream docin, OutputStream docout, String mimeType, byte[] signatureData, STL log)
			throws Exception {
		FileInfo fi = new FileInfo();

		OutputStream out = _getEncryptedOutputStream(docout, fi);
		try {
			// den ASIC S rein, wenn ein signatureData da ist
			// ansonsten einfach als GZip speichern
			AsicSWriterStream asicis = null;
			// A null or empty signature falls back to plain GZIP.
			if (signatureData != null && signatureData.length != 0) {
				asicis = new AsicSWriterStream(docin, out, mimeType, signatureData, writeBufferSize,
						ZipCompressionLevel, log);
				// compr must equal one of the ReadDataImpl format constants so the reader picks
				// the matching decoder. The "GZIP" literal below equals COMPRESS_FORMAT_GZIP.
				fi.compr = ReadDataImpl.COMPRESS_FORMAT_ASIC_S;
			} else {
				// out is reassigned so that the finally closes the GZIP layer, which writes its
				// trailer before closing the stream beneath.
				out = new GZIPOutputStream(out);
				asicis = new AsicSWriterStream(docin, out, log);
				fi.compr = "GZIP";
			}

			// jetzt die Informationen lesen.
			fi.size = asicis.getDocumentFileSize();
			fi.md5String = asicis.getSHA1();
			fi.mdsha256str = asicis.getSHA256();

			return fi;
		} finally {
			out.close();
		}
	}

	/**
	 * Returns the stream unchanged when encryption is off or cryptDBKey is empty. In that case
	 * fi.cryptKey stays "".
	 */
	private OutputStream _getEncryptedOutputStream(OutputStream out, FileInfo fi) throws Exception {
		if (!_encryptDocument())
			return out;

		String cryptKey = identp.getAttrVal(ConfigKeys.cryptDBKey, null);
		if (cryptKey == null || cryptKey.length() == 0)
			return out;

		// Uses the same attribute name prefixes that ReadDataImpl reads with the stored key.
		String keystore_file = identp.getAttrVal("crypt_KeystoreFile_" + cryptKey, null);
		String keystore_passwd = identp.getAttrVal("crypt_KeystorePasswd_" + cryptKey, null);
		String keystore_alias = identp.getAttrVal("crypt_KeystoreAlias_" + cryptKey, null);
		fi.cryptKey = cryptKey;
		return new CryptTool().getEncryptOutputStream(keystore_file, keystore_alias, keystore_passwd, out,
				identp.getStl());
	}
}
