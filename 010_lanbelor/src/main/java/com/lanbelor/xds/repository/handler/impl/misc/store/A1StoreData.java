/*
 * Stores documents as files on a secure file service and reads them back, through a Java NIO file
 * system when the URL starts with sec: and through a FileService web-service client otherwise.
 * _store renders the document through the writer into memory and writes it under a fresh
 * GUID-based name. It records that name as docPath and the service URL as storekey, then
 * optionally reads the file back and compares. _retrieve uses the storekey saved with each record,
 * so a document is read from the URL it was written to even if the configured URL later changes.
 * Deletion is not supported and throws.
 */
package com.lanbelor.xds.repository.handler.impl.misc.store;

import at.tfr.securefs.client.ws.FileService;

import com.lanbelor.xds.repository.handler.impl.misc.RepUriData;
import com.lanbelor.xds.repository.handler.impl.misc.esig.WriteDataImpl;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;
import com.melvitro.dto.base.Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;

public class A1StoreData extends StoreData {

  private String secureFSUrl = null;
  private String secureFSPath = null;
  /**
   * Kept as text and compared with true ignoring case in createFile; any other value, including
   * the default false, selects the flat layout.
   */
  private String secureFSDatePath = null;

  public static final String IdentStoreModeKey = "A1";

  protected A1StoreData(int mode, IdentC config) throws Exception {
    super(mode, config);
    secureFSUrl     = config.getAttrVal(ConfigKeys.A1SecureFileService, "/securefs/FileService");
    secureFSPath    = config.getAttrVal(ConfigKeys.A1SecureFilePath, "/securefs");
    secureFSDatePath = config.getAttrVal(ConfigKeys.A1SecureFileDatePath, "false");
  }

  @Override
  protected void _delete (RepUriData repdata) throws Exception {
    throw new Exception("A1StoreData _delete not implemented!");
  }

  @Override
  protected InputStream _getInputStream (RepUriData repdata) throws Exception {
    return new ByteArrayInputStream(_retrieve(repdata));
  }

  protected byte[] _retrieve (RepUriData repdata) throws Exception {
    sysLog.debug("A1StoreData retrieve");
    String fname = repdata.getDocPath();
    byte[] arr = null;
    String url = repdata.getStorekey();
    // A record without a storekey falls back to the currently configured service URL.
    if (url == null) {
      sysLog.debug("A1StoreData RepUriData storeKey is null, fallback to configured url: " + secureFSUrl);
      url = secureFSUrl;
    }
    sysLog.debug("A1StoreData retrieve: " + url + " " + fname);
    long start = System.currentTimeMillis();
    if (url.toLowerCase().startsWith("sec:")) {
      // The sec: prefix is matched ignoring case, and the file system provider is looked up with
      // the context class loader; try-with-resources closes the file system after each read.
      try (FileSystem secfs = FileSystems.newFileSystem(new URI(url), new HashMap<String, Object>(), Thread.currentThread().getContextClassLoader())) {
        arr = Files.readAllBytes(secfs.getPath(fname));
      }
    } else {
      FileService svc = new FileService(new URL(url));
      arr = svc.getFileServicePort().read(fname);
    }
    long end = System.currentTimeMillis();
    sysLog.debug("A1StoreData retrieve Time for read " + arr.length + " Byte -> " + (end - start) + " ms" );
    
    return arr;
  }

  private String createFile(String fname) {
    // Chooses between base path plus name, or base path plus a year/month/day folder taken from
    // the current date at store time.
    if ((secureFSDatePath != null) && secureFSDatePath.equalsIgnoreCase("true")) {
      return createFileDatePath(fname);
    } else {
      return createFilePath(fname);
    }
  }

  private String createFilePath(String fname) {
    if ((secureFSPath == null) || (secureFSPath.length() == 0)) {
      return fname;
    }
    // Avoids a doubled separator: base /securefs and name abc give /securefs/abc, and base
    // /securefs/ gives the same result.
    if (secureFSPath.endsWith("/") || secureFSPath.endsWith("\\")) {
      return secureFSPath + fname;
    } else {
      return secureFSPath + "/" + fname;
    }
  }

  private String createFileDatePath(String fname) {
    java.util.Calendar today = java.util.Calendar.getInstance();
    if ((secureFSPath == null) || (secureFSPath.length() == 0)) {
      return String.valueOf(today.get(java.util.Calendar.YEAR)) + "/"
          + _toPrint(today.get(java.util.Calendar.MONTH) + 1) + "/"
          + _toPrint(today.get(java.util.Calendar.DAY_OF_MONTH)) + "/" + fname;
    }
    if (secureFSPath.endsWith("/") || secureFSPath.endsWith("\\")) {
      return secureFSPath + String.valueOf(today.get(java.util.Calendar.YEAR)) + "/"
          + _toPrint(today.get(java.util.Calendar.MONTH) + 1) + "/"
          + _toPrint(today.get(java.util.Calendar.DAY_OF_MONTH)) + "/" + fname;
    } else {
      return secureFSPath + "/" + String.valueOf(today.get(java.util.Calendar.YEAR)) + "/"
          + _toPrint(today.get(java.util.Calendar.MONTH) + 1) + "/"
          + _toPrint(today.get(java.util.Calendar.DAY_OF_MONTH)) + "/" + fname;
    }
  }

  /**
   * Pads to two digits: 7 becomes 07 and 12 stays 12; Calendar.MONTH is zero-based, hence the +1
   * before each call for the month.
   */
  private String _toPrint(int val) {
    if (val < 10) {
      return "0" + val;
    } else {
      return "" + val;
    }
  }

  protected void _compareAfterStore (RepUriData repdata, byte[] origdata, IdentC config)
      throws Exception {
    // The check is on by default; any value other than true, ignoring case, skips it.
    String mode = config.getAttrVal(ConfigKeys.A1SecureFileServiceCompareAfterWrite, "true");
    if (!"true".equalsIgnoreCase(mode)) {
      return;
    }
    sysLog.debug("_compareAfterStore: start" );
    byte[] data = _retrieve(repdata);
    // The length check runs first so the error can report both sizes; equal lengths then need a
    // byte-for-byte match.
    if (origdata.length != data.length) {
      String txt = "_compareAfterStore Failed buffer should have " + origdata.length + " but got " + data.length ;
      sysLog.debug(txt);
      throw new Exception(txt);
    }
    if (!Arrays.equals(origdata, data)) {
      throw new Exception("3) _compareAfterStore: Data are different !");
    }
  }

  @Override
  protected RepUriData _store (WriteDataImpl writer, String documentUniqueID, String repositoryUniqueID,
    String mime, String lastModified, String patID, boolean alreadyExists, String mdCreationTime)
      throws Exception {
    sysLog.debug("A1StoreData store buffer url: " + secureFSUrl);
    long start = System.currentTimeMillis();
    String fname = Utilities.generateGUID(new Object());
    fname = createFile(fname);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    writer.write(bout, mime, ident.getStl());
    byte[] bytes = bout.toByteArray();
    // Unlike _retrieve, storing always uses the configured URL, and that URL is then saved as the
    // record's storekey.
    if ((secureFSUrl != null) && secureFSUrl.toLowerCase().startsWith("sec:")) {
      try (FileSystem secfs = FileSystems.newFileSystem(new URI(secureFSUrl), new HashMap<String, Object>(), Thread.currentThread().getContextClassLoader())) {
        Files.write(secfs.getPath(fname), bytes, StandardOpenOption.CREATE);
      }
    } else {
      FileService svc = new FileService(new URL(secureFSUrl));
      svc.getFileServicePort().write(fname, bytes);
    }
    long end = System.currentTimeMillis();
    sysLog.debug("A1StoreData Time used: " + (end - start) + " ms");
    sysLog.debug("A1StoreData store buffer server: " + secureFSUrl + " path: " + fname);
    // Only docPath, storefrm and storekey are set here. The comparison runs after the record is
    // built because _retrieve reads its docPath and storekey, and a mismatch throws after the file
    // has already been written.
    RepUriData repdata = new RepUriData();
    repdata.setDocPath(fname);
    repdata.setStorefrm(IdentStoreModeKey);
    repdata.setStorekey(secureFSUrl);
    _compareAfterStore(repdata, bytes, ident);
    sysLog.debug(repdata);
    return repdata;
  }
    
  @Override
  protected RepUriData _createIntegratedSourceRepositoryData (String documentUniqueID, String repositoryUniqueID) throws Exception {
    return null;
  }

}
