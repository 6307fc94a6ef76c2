/*
 * Performs one blocking HTTP GET or POST from the constructor's URL and string parameter map, and
 * returns the response body parsed as a JSONObject, or null on any failure. execute first asks
 * configureWapProxy whether the active network is a mobile WAP access point. If it is, execute
 * uses the HttpClient variants with the proxy fields that configureWapProxy just set; otherwise it
 * uses the HttpURLConnection variants. All four variants build the request, read the body only on
 * status 200, log and swallow every exception, and then parse. The proxy fields are instance
 * state, so they only make sense after execute has called configureWapProxy.
 */
package com.zentero.insdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentero.framework.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class HttpLoader {
    private static String TAG = "HttpLoader";
    /**
     * Extra request headers applied by the HttpURLConnection variants; the constructor sets this
     * to null, and a null or empty map adds none.
     */
    private Map headers;

    /**
     * Connect timeout in milliseconds (20 s), used by both client types; the 30 s read timeout
     * below is set only by the HttpURLConnection GET.
     */
    private static int CONNECT_TIMEOUT = 20 * 1000;
    private static int READ_TIMEOUT = 30 * 1000;

    private Context context;
    private HttpMethod method;
    private String url;
    /**
     * Request parameters; keys and values are cast to String while the request is built, so a
     * non-String entry raises ClassCastException, which the catch blocks turn into a null result.
     */
    private Map params;

    public HttpLoader(Context context, HttpMethod method, String url, Map params) {
        this.context = context;
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = null;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks and closes both streams before decoding,
     * so the whole body is decoded as UTF-8 at once and a multi-byte character split across two
     * reads still decodes correctly. The caller's stream is closed here.
     */
    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int len;
        byte[] bytes = new byte[1024];
        while ((len = in.read(bytes)) != -1) {
            bos.write(bytes, 0, len);
        }
        bos.close();
        in.close();
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * Percent-encodes only characters that take more than one byte in the platform default
     * charset, leaving ASCII such as ':', '/', '?', '&' and '%' as is, so a fully built URL keeps
     * its structure. For example, "a b/é" becomes "a%20b/%C3%A9" on a UTF-8 platform: the space is
     * replaced first, and é (two bytes) goes through URLEncoder. A character that yields no bytes
     * raises UnsupportedEncodingException.
     */
    private static String uriEncode(String source) throws UnsupportedEncodingException {
        String result = source;
        LogUtil.d(TAG, "uriEncode = " + source);
        result = result.replaceAll(" ", "%20");
        StringBuffer resultBuff = new StringBuffer();
        for (int i = 0; i < result.length(); i++) {
            char tempChar = result.charAt(i);
            String stringChar = String.valueOf(tempChar);
            byte[] utf8Bytes = stringChar.getBytes();
            if (utf8Bytes != null && utf8Bytes.length > 0) {
                if (utf8Bytes.length == 1)
                    resultBuff.append(tempChar);
                else
                    resultBuff.append(URLEncoder.encode(new String(utf8Bytes), "UTF-8"));
            } else
                throw new UnsupportedEncodingException();
        }
        result = resultBuff.toString();
        return result;
    }

    /**
     * Proxy address written by configureWapProxy and read only by getWithHttpClient and
     * postWithHttpClient.
     */
    private String proxyHost;
    private int proxyPort;

    /**
     * Returns true only when the active network is available, is mobile, reports extra info, and
     * that info ends in "wap" after lower-casing; "CMWAP" gives true and "cmnet" gives false. For
     * the listed access point names it also sets the fixed proxy host and port 80. Wi-Fi or no
     * network always gives false, which sends execute to the HttpURLConnection variants.
     */
    private boolean configureWapProxy() {
        NetworkInfo ni = NetworkUtil.getActiveNetworkInfo(context);
        boolean result = false;
        if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE
                && ni.getExtraInfo() != null) {
            result = true;
            String extrainfo = ni.getExtraInfo().toLowerCase();
            LogUtil.d("type", "ni.getType() =" + extrainfo);
            if (extrainfo.equals("cmwap") || extrainfo.equals("uniwap")
                    || extrainfo.equals("3gwap")) {
                proxyHost = "10.0.0.172";
                proxyPort = 80;
            } else if (extrainfo.equals("ctwap")) {
                proxyHost = "10.0.0.200";
                proxyPort = 80;
            }
            if (!extrainfo.endsWith("wap")) {
                result = false;
            }
        }
        return result;
    }

    /**
     * GET through an HttpClient routed via the WAP proxy, so proxyHost and proxyPort must already
     * be set. Returns null when the status is not 200, the request throws, or the body is not a
     * JSON object.
     */
    private JSONObject getWithHttpClient() {
        String response = null;
        try {
            DefaultHttpClient httpClient = new HttpClientFactory().createHttpClient(
                    CONNECT_TIMEOUT, proxyHost, proxyPort);
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);

            // Builds url?k1=v1&k2=v2 in the map's iteration order. Only values are URL-encoded,
            // and a space becomes '+'. The trailing '&' is removed. For example, url "/p" with {q:
            // "a b"} gives "/p?q=a+b".
            StringBuilder urlBuilder = new StringBuilder(url);
            if ((params != null) && (!params.isEmpty())) {
                urlBuilder.append("?");
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    urlBuilder.append((String) entry.getKey()).append("=")
                            .append(URLEncoder.encode((String) entry.getValue(), "UTF-8"))
                            .append("&");
                }
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            }
            HttpGet httpGet = new HttpGet(uriEncode(urlBuilder.toString()));
            httpGet.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            httpGet.setHeader("Charset", "UTF-8");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse != null) {
                int code = httpResponse.getStatusLine().getStatusCode();
                LogUtil.d(TAG, "httpclient--get--StateCode=" + code);
                // Any other status leaves response null, so the parse below fails and null is
                // returned.
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream in = httpResponse.getEntity().getContent();
                    if (in != null) {
                        response = readStream(in);
                        LogUtil.d(TAG, "httpclient--get--response:" + response);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        // Parsing sits outside the request try, so a failed request and a non-JSON body both end
        // in the same null return; a null response also throws here and is caught.
        JSONObject tempJson = null;
        try {
            tempJson = new JSONObject(response);
        } catch (Exception e) {
            LogUtil.e(TAG, "JSONException", e);
        }
        return tempJson;
    }

    /**
     * POST through the WAP-proxied HttpClient: the URL only goes through uriEncode, and the
     * parameters go in a form-encoded UTF-8 body instead of the query string. On failure it
     * returns null, as the GET variant does.
     */
    private JSONObject postWithHttpClient() {
        String response = null;
        try {
            DefaultHttpClient httpClient = new HttpClientFactory().createHttpClient(
                    CONNECT_TIMEOUT, proxyHost, proxyPort);

            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);

            HttpPost httpPost = new HttpPost(uriEncode(url));

            httpPost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            httpPost.setHeader("Charset", "UTF-8");

            if ((params != null) && (!params.isEmpty())) {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    pairs.add(new BasicNameValuePair((String) entry.getKey(),
                            (String) entry.getValue()));
                }
                // UrlEncodedFormEntity encodes both keys and values, unlike the GET query, where
                // keys are appended raw.
                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);

            if (httpResponse != null) {
                int code = httpResponse.getStatusLine().getStatusCode();
                LogUtil.d(TAG, "httpclient--post--StateCode=" + code);
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream in = httpResponse.getEntity().getContent();
                    if (in != null) {
                        response = readStream(in);
                        LogUtil.d(TAG, "httpclient--post--response:" + response);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        }
        JSONObject tempJson = null;
        try {
            tempJson = new JSONObject(response);
        } catch (Exception e) {
            LogUtil.e(TAG, "JSONException", e);
        }
        return tempJson;
    }

    /**
     * GET over HttpURLConnection for networks without a WAP proxy; the finally block always
     * disconnects, including after an exception.
     */
    private JSONObject getWithUrlConnection() {
        String response = null;
        HttpURLConnection connection = null;
        try {

            StringBuilder urlBuilder = new StringBuilder(url);
            if ((params != null) && (!params.isEmpty())) {
                urlBuilder.append("?");
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    urlBuilder.append((String) entry.getKey()).append("=")
                            .append(URLEncoder.encode((String) entry.getValue(), "UTF-8"))
                            .append("&");
                }
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            }
            URL uGet = new URL(urlBuilder.toString());
            LogUtil.d(TAG, "connection--get--Url=" + uGet.toString());
            // Below API level 8, SystemTrustManager installs a process-wide default SSL socket
            // factory before the connection opens, so it applies to this and every later
            // HttpsURLConnection.
            if (android.os.Build.VERSION.SDK_INT < 8) {
                // 小于2.2
                LogUtil.d(TAG, "小于2.2");
                SystemTrustManager.installDefaultSslSocketFactory();
            }
            connection = (HttpsURLConnection) uGet.openConnection();

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if ((headers != null) && (!headers.isEmpty())) {
                Iterator it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    connection.setRequestProperty((String) entry.getKey(),
                            (String) entry.getValue());
                }
            }
            int code = connection.getResponseCode();
            LogUtil.d(TAG, "connection--get--StateCode=" + code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                response = readStream(in);
                LogUtil.d(TAG, "connection--get--response:" + response);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        JSONObject tempJson = null;
        try {
            tempJson = new JSONObject(response);
        } catch (Exception e) {
            LogUtil.e(TAG, "JSONException", e);
        }
        return tempJson;
    }

    /**
     * POST over HttpURLConnection: the body is the same key=value&... string the GET variant puts
     * in the query, written as UTF-8 before the response code is read. A null or empty map sends
     * an empty body.
     */
    private JSONObject postWithUrlConnection() {
        String response = null;
        HttpURLConnection connection = null;
        StringBuilder sb = new StringBuilder();
        try {
            if ((params != null) && (!params.isEmpty())) {
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    sb.append((String) entry.getKey()).append("=")
                            .append(URLEncoder.encode((String) entry.getValue(), "UTF-8"))
                            .append("&");
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            if (android.os.Build.VERSION.SDK_INT < 8) {
                // 小于2.2
                LogUtil.d(TAG, "小于2.2");
                SystemTrustManager.installDefaultSslSocketFactory();
            }
            URL uPost = new URL(url);
            LogUtil.d(TAG, "connection--post--url=" + url);

            connection = (HttpsURLConnection) uPost.openConnection();

            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            // setDoOutput must come before getOutputStream so the request can carry a body.
            connection.setDoOutput(true);
            connection.getOutputStream().write(sb.toString().getBytes("UTF-8"));
            LogUtil.d(TAG, "connection--post--data=" + sb.toString());
            if ((headers != null) && (!headers.isEmpty())) {
                Iterator it = headers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    connection.setRequestProperty((String) entry.getKey(),
                            (String) entry.getValue());
                }
            }
            int code = connection.getResponseCode();
            LogUtil.d(TAG, "connection--post--StateCode=" + code);
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                response = readStream(in);
                LogUtil.d(TAG, "connection--post--response:" + response);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        JSONObject tempJson = null;
        try {
            tempJson = new JSONObject(response);
        } catch (Exception e) {
            LogUtil.e(TAG, "JSONException", e);
        }
        return tempJson;
    }

    /**
     * Entry point; it does network I/O on the calling thread, so it must not run on the Android
     * main thread. A method other than GET or POST, including null, returns null without a
     * request. The network state is re-read on every call, so a switch between Wi-Fi and a WAP APN
     * takes effect on the next call.
     */
    public final JSONObject execute() {
        JSONObject json = null;
        if (method == HttpMethod.GET) {
            if (configureWapProxy()) {
                json = getWithHttpClient();
            } else {
                json = getWithUrlConnection();
            }
        } else if (method == HttpMethod.POST) {
            if (configureWapProxy()) {
                json = postWithHttpClient();
            } else {
                json = postWithUrlConnection();
            }
        }
        return json;
    }

}
