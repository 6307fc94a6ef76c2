/*
 * Builds an Apache DefaultHttpClient whose connect and socket-read timeouts both use the given
 * milliseconds.
 */
package com.zentero.insdk;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class HttpClientFactory {

  /**
   * 创建带超时的HttpClient，代理由调用方设置
   */
  DefaultHttpClient createHttpClient(int timeout, String proxyHost, int proxyPort) {
    HttpParams params = new BasicHttpParams();
    // In HttpClient a timeout of 0 means waiting without limit.
    HttpConnectionParams.setConnectionTimeout(params, timeout);
    HttpConnectionParams.setSoTimeout(params, timeout);
    return new DefaultHttpClient(params);
  }
}
