package com.lanbelor.xds.srv.tools;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.ssl.ClientHTTPSSocket;
import com.lanbelor.security.ssl.HttpsSocketSetup;

import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509CRL;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Static wrappers around the ClientHTTPSSocket handlers. Each handler is kept under a string
 * identifier.
 */
public class SSLtool {

  /** clears a specific ssl handler identifed by identifier */
  public  static void clearSSLInstance(String identifier) {
    ClientHTTPSSocket.delete(identifier);
  }

  /** connect using the ssl handler
   * @param identifier SSL Identifier
   * @param urlstr URL using https
   * @return URL Object pointing to the http response
   * @throws Exception
   */
  public static URL connect(String identifier,String urlstr) throws Exception {
    // Uses the handler that initSSLHandler registered under identifier; urlstr should be an https
    // URL.
    URL url = ClientHTTPSSocket.getSSLHandler(identifier).Connect(urlstr);
    return url;
  }

  /**
   * inits the ssl handler by using the keymanager an trustmanager
   * @param identifier Identifier for the SSL Handler
   * @param km key manager
   * @param tm trust manager
   * @param crl optional crl list
   * @throws Exception
   */
  public static void initSSLHandler(String identifier,
                                    KeyManager[] km,
                                    TrustManager[] tm,X509CRL crl) throws Exception {
    // Registers km, tm and the optional crl under identifier for later connect calls with the same
    // identifier.
    ClientHTTPSSocket.initSSLHandler(  identifier,km,tm,crl);
   }

 /**
  * generates the key manager from a certificate
  * @param certificate certificate in byte arrey
  * @param password password for certificate
  * @return Keymanager
  * @throws Exception
  */
  public static KeyManager[] getPrivateKeyManager(byte[] certificate,
                                                  char[] password) throws Exception {
    // The same certificate bytes and password can feed both this method and getTrustedKeyManager
    // to build the km and tm for initSSLHandler.
    return HttpsSocketSetup.getInstance().getPrivateKeyManager(certificate,password);
  }

  /**
   * generates the trust key manager from a certificate
   * @param certificate certificate in byte arrey
     * @param password password for certificate
   * @return TrustManager
   * @throws Exception
   */
  public static TrustManager[] getTrustedKeyManager(byte[] certificate,
                                                    char[] password) throws Exception {
    return HttpsSocketSetup.getInstance().getTrustedKeyManager(certificate,password);
  }

 /** reads a certificate in byte[] format
  * @param certificate certificate
     * @param password tpassword for certificate
     * @return KeyStore
  * @throws Exception
  */
  public static KeyStore readUnknownCertificate(byte[] certificate,char[] password) throws Exception{
      CertificateReader certificate_reader=new CertificateReader();
      // The caller does not state the certificate format; CertificateReader works it out from the
      // bytes.
      KeyStore ks =certificate_reader.readUnknownCertificate(certificate,password);
      return ks;
  }



}
