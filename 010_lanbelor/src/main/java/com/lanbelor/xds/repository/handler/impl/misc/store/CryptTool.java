package com.lanbelor.xds.repository.handler.impl.misc.store;

import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.EncryptedInputStreamReader;
import com.lanbelor.security.cryptographie.den.EncryptedOutputStreamCreator;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Wraps streams and byte arrays in encryption and decryption from the den cryptography library.
 * The stream methods load a JKS keystore from a file once and cache it in a static map keyed by
 * the file name. They then pass it with the alias and password to the stream creator or reader.
 */
public class CryptTool {

  /**
   * Shared by every instance; the key is the file name only, so a later call with the same name
   * reuses the loaded store whatever password it passes.
   */
  private static HashMap<String,KeyStore> KSMap = new HashMap<String,KeyStore>();
  
  public OutputStream getEncryptOutputStream(String keystoreFname,String alias, String pwd,
    OutputStream fos,STL sysLog ) throws Exception {
    KeyStore ks = KSMap.get(keystoreFname);
    if (ks == null) {
      ks = KeyStore.getInstance("JKS");
      FileInputStream fin = new FileInputStream(new File(keystoreFname));
      try {
        ks.load(fin, pwd.toCharArray());
      } finally {
        fin.close();
      }
      // Aliases are only logged at debug level; no check is made that the alias argument is among
      // them.
      Enumeration<String> en = ks.aliases();
   while (en.hasMoreElements()) {
        sysLog.debug("alias:" + en.nextElement());
      }
   KSMap.put(keystoreFname,ks);
   sysLog.debug("Add KS to map:" + KSMap);
    }
    

    // The same pwd string is used both to open the keystore and, with the alias, to build the
    // stream creator.
    EncryptedOutputStreamCreator ddos = new EncryptedOutputStreamCreator(ks,alias,pwd);
    // The CMS stream writes to any OutputStream, so every store can use it, not only FILE.
    OutputStream dos = ddos.createCMSOutputStream(fos);
    
    
    return dos;
  }
  
  public InputStream getDecryptInputStream(String keystoreFname,String alias, String pwd,
    InputStream decFin,STL sysLog ) throws Exception {
    KeyStore ks = KSMap.get(keystoreFname);
    if (ks == null) {
      ks = KeyStore.getInstance("JKS");
      FileInputStream fin = new FileInputStream(new File(keystoreFname));
      ks.load(fin, pwd.toCharArray());
      fin.close();
      Enumeration<String> en = ks.aliases();
   while (en.hasMoreElements()) {
        sysLog.debug("alias:" + en.nextElement());
      }
   KSMap.put(keystoreFname,ks);
   sysLog.debug("Add KS to map:" + KSMap);
    }
    EncryptedInputStreamReader dec = new EncryptedInputStreamReader(ks,alias,pwd,decFin);
    InputStream decFinfin = dec.setupInputStream();
    return decFinfin;
  }  
  
  public byte[] decryptData(String keystoreFname,String alias, String pwd,
      byte[] data) throws Exception {
    
    // Works on whole arrays in memory through DENEncryption with pwd; the keystore cache is not
    // consulted.
    DENEncryption encrypter = new DENEncryption();
    byte[] decryptedData = encrypter.decrypt(pwd, data);
    return decryptedData;
  }  
  
  public byte[] encryptData(String keystoreFname,String alias, String pwd,
      byte[] data) throws Exception {
    System.out.println(data.length);
    DENEncryption encrypter = new DENEncryption();
    byte[] encryptedData = encrypter.encrypt(data, pwd);
    System.out.println("LEN:" + encryptedData.length);
    return encryptedData;
  }  
  
}
