/*
 * Provides an X509TrustManager that hands every client and server certificate check to the
 * platform's default trust manager. It installs itself as the TLS socket factory default for every
 * HttpsURLConnection in the process.
 */
package com.zentero.insdk;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {

  private static final X509Certificate[] NO_CERTIFICATES = {};

  /**
   * Created on the first install and reused by later calls.
   */
  static TrustManager[] trustManagers;

  // Sets the default SSL socket factory used by HttpsURLConnection
  static void installDefaultSslSocketFactory() {
    if (trustManagers == null) {
      trustManagers = new TrustManager[]{new SystemTrustManager()};
    }
    SSLContext sc = null;
    try {
      sc = SSLContext.getInstance("TLS");
      sc.init(null, trustManagers, new SecureRandom());
    } catch (NoSuchAlgorithmException e1) {
      e1.printStackTrace();
    } catch (KeyManagementException e) {
      e.printStackTrace();
    }
    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
  }

  // Returns the platform's default X509 trust manager
  private static X509TrustManager platformTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    throw new CertificateException("No default X509TrustManager");
  }

  @Override
  public final void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    platformTrustManager().checkClientTrusted(chain, authType);
  }

  @Override
  public final void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    platformTrustManager().checkServerTrusted(chain, authType);
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    // Reports no accepted issuers; validation itself is left to the platform manager.
    return NO_CERTIFICATES;
  }

}
