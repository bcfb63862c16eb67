/*
 * Keeps document bytes as files on the local disk. _store writes the writer's output to a new
 * random-UUID file under a configured container directory and a year/month/day subfolder, then
 * returns a RepUriData holding the full path and store mode "FILE". _getInputStream and _delete
 * use only that stored path. The day folder comes from the metadata creation time when that value
 * parses, and from the current date otherwise. Deletion is skipped when the write-once setting is
 * on.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.esig.WriteDataImpl;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class FileStoreData extends StoreData {
	public final static String	IdentStoreModeKey = "FILE"; 
	

	protected FileStoreData(int mode, IdentC identp) throws Exception {
		super(mode, identp);
	}
	
	@Override
	protected void _delete(RepUriData repdata) throws Exception {
		sysLog.debug("FileStoreData.delete:"+repdata);
		File f = new File( repdata.getDocPath());
		// The write-once check returns silently and leaves the file in place. The boolean result
		// of f.delete() is ignored, so a file that is already gone raises no error.
		if ( this._writeOnlyOnceFS() ) {
			sysLog.debug("It's a worm FS don't delete file:"+f);
			return;
		}
		f.delete();
	}
	
	/**
	 * Defaults to false when the configuration key is absent.
	 */
	private boolean _writeOnlyOnceFS() throws IOException { 
		return ident.getAttrValBool(ConfigKeys.writeOnlyOnceFS,false); 
	}

	@Override
	protected InputStream _getInputStream(RepUriData repdata) throws Exception {
		File f = new File(repdata.getDocPath());
		return new FileInputStream(f);
	}
	

	@Override
	protected RepUriData _store(WriteDataImpl writer,  String documentUniqueID
			, String repositoryUniqueID, String mime, String lastModified, String patID, boolean alreadyExists, String mdCreationTime) throws Exception {
        String path = null;
        FileOutputStream		fout = null;
        try {
            // get next filename for storage
            String fname = UUID.randomUUID().toString();
            // get path
            String container =  ident.getAttrVal(ConfigKeys.documentFilesystemContainer, "/opt/spirit/archive/repository");
            // _createFilePath also creates any missing day directories, so the FileOutputStream
            // below can open the file.
            path = _createFilePath(container, fname, mdCreationTime);
            File f = new File(path);
            fout = new FileOutputStream(f);
            writer.write(fout, mime,ident.getStl());
            // dokument ist geschrieben
            fout.close();
            
            RepUriData repdata = new RepUriData();
            repdata.setDocPath(path);
            repdata.setStorefrm(IdentStoreModeKey);
            return repdata;
        } finally {
        	// A close error in finally is only logged, so it cannot hide an exception thrown by
        	// the write.
        	try  {
	        	if ( fout != null ) {
	        		fout.close();
	        	}
        	} catch(Exception e) {
        		ident.getStl().error(e.getMessage());
        	}
        }
	}
	/**
	 * Zero-pads to two digits: 3 gives "03", 11 gives "11".
	 */
	private String _toPrint(int val) {
		if ( val < 10 ) {
			return "0"+val;
		}
		return ""+val;
	}
	
	/**
	 * Accepts only values of 8, 10, 12 or 14 characters that parse as yyyyMMdd plus optional hour,
	 * minute and second. SimpleDateFormat is lenient by default, so out-of-range fields roll over
	 * instead of failing the check.
	 */
	private boolean _checkCreationDateTime(String value) {
		try {
			if ( value == null ) {
				return false;
			}
			int len = value.length();
			String pattern = "";
			if ( len == 8 ) {
				pattern = "yyyyMMdd";
			} else if ( len == 10 ) {
				pattern = "yyyyMMddHH";
			} else if ( len == 12 ) {
				pattern = "yyyyMMddHHmm";
			} else if ( len == 14 ) {
				pattern = "yyyyMMddHHmmss";
			} else {
				return false;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.parse(value);
			return true;
		} catch(Exception e) {
			// A parse failure is logged and reported as false, which makes the caller fall back to
			// today's date.
			sysLog.error(e);
			return false;
		}
	}
	
	private String _createFilePath(String container, String fname, String mdCreationTime) throws Exception {
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1 before padding.
		String path = container +File.separatorChar+String.valueOf(today.get(Calendar.YEAR))+File.separatorChar+_toPrint(today.get(Calendar.MONTH)+1)+File.separatorChar+_toPrint(today.get(Calendar.DAY_OF_MONTH));
		if ( _checkCreationDateTime(mdCreationTime) ) {
			// Only the first eight characters are used: four for the year folder, then two each
			// for month and day. Any time digits in a 10- to 14-character value are dropped.
			path = container +File.separatorChar+mdCreationTime.substring(0, 4)+File.separatorChar+mdCreationTime.substring(4, 6)+File.separatorChar+mdCreationTime.substring(6, 8);
			sysLog.debug("Create Doc-Path with XDSDocumentEntry.creationTime:"+path+":");
		} 
		File fl = new File(path);
		// Existence is tested again after mkdirs rather than trusting its return value, because
		// mkdirs returns false when another thread has already created the directory.
		if ( !fl.exists() ) {
			fl.mkdirs();
			if ( !fl.exists() ) {
				throw new Exception("unable to create dir >"+fl.getAbsolutePath());
			}
		}
		// The result has the form container/yyyy/MM/dd/uuid, using the platform separator.
		path = path + File.separatorChar + fname;
		return path;
	}

	@Override
	protected RepUriData _createIntegratedSourceRepositoryData(	
			String documentUniqueID			
			, String repositoryUniqueID			
	) throws Exception {
		// Always returns null.
		return null;
	}

	

}
