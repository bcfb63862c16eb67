/*
 * Encrypts and decrypts file streams and byte arrays. The two stream methods load a JKS keystore
 * once per file name, cache it in a static map, and pass it with the alias and password to the
 * library's output-stream creator or input-stream reader. The two byte-array methods pass only the
 * password and the data to DENEncryption. The cache is shared by all instances, so a keystore
 * loaded in one call serves any later call with the same file name, whatever password that later
 * call passes for opening it.
 */
package com.lanbelor.xds.srv.tools;

import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.EncryptedInputStreamReader;
import com.lanbelor.security.cryptographie.den.EncryptedOutputStreamCreator;
import com.lanbelor.xds.srv.tools.log.SysOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.HashMap;

/** for signature encryption */
public class CryptTool {
  private static final SysOut sysLog = SysOut.getInstance("XDS3");

  /**
   * Keyed by keystore file name, and entries are only ever added, so a changed keystore file is
   * not read again while the class stays loaded.
   */
  private static HashMap<String, KeyStore> KSMap = new HashMap<String, KeyStore>();

  public OutputStream getEncryptOutputStream(String keystoreFname,
                                             String alias,
                                             String pwd,
                                             FileOutputStream fos) throws Exception {

    KeyStore ks = KSMap.get(keystoreFname);
    if (ks == null) {
      ks = KeyStore.getInstance("JKS");
      FileInputStream fin = new FileInputStream(new File(keystoreFname));
      try {
        // The same password opens the keystore file and is later handed on with the alias to the
        // stream creator.
        ks.load(fin, pwd.toCharArray());
      } finally {
        // Closing in finally releases the file handle even when load fails; a keystore that failed
        // to load is not cached, so the next call tries the file again.
        fin.close();
      }

      // The aliases are only logged at debug level, which shows which entries the given alias can
      // match.
      Enumeration<String> localEnumeration = ks.aliases();
      while (localEnumeration.hasMoreElements()) {
        sysLog.debug("alias:" + localEnumeration.nextElement());
      }
      KSMap.put(keystoreFname, ks);
      sysLog.debug("Add KS to map:" + KSMap);
    }

    EncryptedOutputStreamCreator ddos = new EncryptedOutputStreamCreator(ks, alias, pwd);
    // The returned stream is built around fos by createCMSOutputStream, so callers write to it
    // rather than to fos directly.
    OutputStream dos = ddos.createCMSOutputStream(fos);
    return dos;
  }

  public InputStream getDecryptInputStream(String keystoreFname,
                                           String alias,
                                           String pwd,
                                           InputStream decFin) throws Exception {

    // Same load-and-cache steps as getEncryptOutputStream and the same map, so either method may
    // fill the entry the other one uses.
    KeyStore ks = KSMap.get(keystoreFname);
    if (ks == null) {
      ks = KeyStore.getInstance("JKS");
      FileInputStream fin = new FileInputStream(new File(keystoreFname));
      try {
        ks.load(fin, pwd.toCharArray());
      } finally {
        fin.close();
      }

      Enumeration<String> localEnumeration = ks.aliases();
      while (localEnumeration.hasMoreElements()) {
        sysLog.debug("alias:" + localEnumeration.nextElement());
      }
      KSMap.put(keystoreFname, ks);
      sysLog.debug("Add KS to map:" + KSMap);
    }

    // The reader gets the cached keystore, alias and password together with decFin, the stream it
    // reads from.
    EncryptedInputStreamReader dec = new EncryptedInputStreamReader(ks, alias, pwd, decFin);
    InputStream decFinfin = dec.setupInputStream();
    return decFinfin;
  }

  /**
   * uses the DENEncryption class to decrypt
   *
   * @param keystoreFname unused
   * @param alias unused
   * @param pwd password
   * @param data data
   * @return decrypted data
   * @throws Exception
   */
  public byte[] decryptData(String keystoreFname,
                            String alias,
                            String pwd,
                            byte[] data) throws Exception {

    // keystoreFname and alias play no part here; the password comes first in this call.
    DENEncryption encrypter = new DENEncryption();
    byte[] decryptedData = encrypter.decrypt(pwd, data);
    return decryptedData;
  }

  /**
   * uses the DENEncryption class to encrypt
   *
   * @param keystoreFname unused
   * @param alias unused
   * @param pwd password
   * @param data data
   * @return encrypted data
   * @throws Exception
   */
  public byte[] encryptData(String keystoreFname, String alias, String pwd, byte[] data) throws
      Exception {
    // The input and output lengths go to standard out, not to the SysOut log.
    System.out.println(data.length);
    DENEncryption encrypter = new DENEncryption();
    // The argument order is the reverse of decrypt: data first, then the password.
    byte[] encryptedData = encrypter.encrypt(data, pwd);
    System.out.println("LEN:" + encryptedData.length);
    return encryptedData;
  }

}
