/*
 * Downloads one file into a folder, retrying up to six times. Before each attempt it inspects the
 * active network: a mobile connection whose APN name ends in "wap" posts through an operator proxy
 * with the Apache HTTP client, anything else posts directly with HttpsURLConnection. Both routes
 * accept only status 200, require free space above three times the reported length, and stream the
 * body to disk through writeStreamToFile.
 */
package com.zentero.insdk;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.zentero.framework.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpDownloader
{

    public HttpDownloader(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Creates the folder and file if needed, then streams the input in 4 KB chunks, truncating any
     * existing file. Returns the written file, or null after logging an exception; the caller
     * still owns and closes the input stream.
     */
    private static File writeStreamToFile(String folder, String fileName, InputStream inputstream)
    {
        OutputStream outputstream = null;
        try
        {
            File dir = new File(folder);
            if(!dir.exists())
            {
                dir.mkdirs();
            }
            File file = new File(folder + fileName);
            if(!file.exists())
            {
                file.createNewFile();
            }
            outputstream = new FileOutputStream(file);
            byte abyte0[] = new byte[4096];
            do
            {
                int i = inputstream.read(abyte0);
                if(i == -1)
                {
                    break;
                }
                outputstream.write(abyte0, 0, i);
            } while(true);
            outputstream.flush();
            return file;
        }
        catch(Exception exception)
        {
            LogUtil.e("HttpDownloader", "Exception", exception);
            return null;
        }
        finally
        {
            try
            {
                outputstream.close();
            }
            catch(Exception exception1)
            {
                LogUtil.e("HttpDownloader", "Exception", exception1);
            }
        }
    }

    /**
     * Turns spaces into %20 first, then walks the string character by character: a character that
     * is one byte in the platform default charset is kept, any wider one is replaced by
     * URLEncoder's UTF-8 percent form. "a b.zip" becomes "a%20b.zip", and the '%' from the first
     * step survives because it is a single byte.
     */
    private static String uriEncode(String s)
        throws UnsupportedEncodingException
    {
        LogUtil.d("HttpDownloader", "uriEncode = " + s);
        s = s.replaceAll(" ", "%20");
        StringBuffer stringbuffer = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            byte abyte0[] = String.valueOf(c).getBytes();
            if(abyte0 == null || abyte0.length <= 0)
            {
                throw new UnsupportedEncodingException();
            }
            if(abyte0.length == 1)
            {
                stringbuffer.append(c);
            } else
            {
                stringbuffer.append(URLEncoder.encode(new String(abyte0), "UTF-8"));
            }
        }

        return stringbuffer.toString();
    }

    /**
     * Measures free space on external storage when it is mounted, otherwise on the data partition,
     * and requires more than three times the requested size; a 10 MB download needs over 30 MB
     * free. A length of -1 gives a threshold of -3, which any free space passes.
     */
    private static boolean hasEnoughSpace(long size)
    {
        long blockSize;
        long availableBlocks;
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File file = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(file.getPath());
            blockSize = statfs.getBlockSize();
            availableBlocks = statfs.getAvailableBlocks();
        } else
        {
            File file = Environment.getDataDirectory();
            StatFs statfs = new StatFs(file.getPath());
            blockSize = statfs.getBlockSize();
            availableBlocks = statfs.getAvailableBlocks();
        }
        LogUtil.d("HttpDownloader", "\u5269\u4F59\u7A7A\u95F4:" + (availableBlocks * blockSize) / 1024L + "KB");
        return availableBlocks * blockSize > 3L * size;
    }

    /**
     * Each attempt re-reads the active network, so a switch between Wi-Fi and mobile during
     * retries changes the route. The counter starts at 1 and breaks only after a failure with i
     * above 5, giving attempts 1 through 6 with no pause between them; the first success returns
     * true.
     */
    public final boolean download(String url, String folder, String fileName)
    {
        int i = 1;
        while(true)
        {
            NetworkInfo networkinfo = NetworkUtil.getActiveNetworkInfo(activity);
            boolean viaProxy;
            if(networkinfo != null && networkinfo.isAvailable() && networkinfo.getType() == ConnectivityManager.TYPE_MOBILE && networkinfo.getExtraInfo() != null)
            {
                String extraInfo = networkinfo.getExtraInfo().toLowerCase();
                LogUtil.d("type", "ni.getType() =" + extraInfo);
                //移动网络wap接入点需走运营商代理
                if(extraInfo.equals("cmwap") || extraInfo.equals("uniwap") || extraInfo.equals("3gwap"))
                {
                    proxyHost = "10.0.0.172";
                    proxyPort = 80;
                } else if(extraInfo.equals("ctwap"))
                {
                    proxyHost = "10.0.0.200";
                    proxyPort = 80;
                }
                viaProxy = extraInfo.endsWith("wap");
            } else
            {
                // No network info, a non-mobile type or missing APN info all lead to a direct
                // HTTPS attempt.
                viaProxy = false;
            }
            if(viaProxy ? postDownload(url, folder, fileName) : downloadViaHttps(url, folder, fileName))
            {
                return true;
            }
            //失败后重试，最多共6次
            if(i > 5)
            {
                break;
            }
            i++;
        }
        return false;
    }

    /**
     * Creates a client from HttpClientFactory, sets the stored host and port as its default proxy,
     * then posts to the encoded URL with a form content type and no body. A null response, a
     * non-200 status or any exception gives false.
     */
    private boolean postDownload(String url, String folder, String fileName)
    {
        try
        {
            DefaultHttpClient defaulthttpclient = new HttpClientFactory().createHttpClient(60000, proxyHost, proxyPort);
            HttpHost httphost = new HttpHost(proxyHost, proxyPort);
            defaulthttpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httphost);
            HttpPost httppost = new HttpPost(uriEncode(url));
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httppost.setHeader("Charset", "UTF-8");
            HttpResponse httpresponse = defaulthttpclient.execute(httppost);
            if(httpresponse != null)
            {
                int code = httpresponse.getStatusLine().getStatusCode();
                LogUtil.d("HttpDownloader", "httpclient--post--StateCode=" + code);
                if(code == HttpURLConnection.HTTP_OK)
                {
                    HttpEntity httpentity = httpresponse.getEntity();
                    long length = httpentity.getContentLength();
                    InputStream inputstream = httpentity.getContent();
                    // The space check runs before any byte is written; if it fails the body is
                    // never read, though the stream is still closed.
                    boolean saved = hasEnoughSpace(length) && writeStreamToFile(folder, fileName, inputstream) != null;
                    inputstream.close();
                    return saved;
                }
            }
            return false;
        }
        catch(Exception exception)
        {
            LogUtil.e("HttpDownloader", "Exception", exception);
            return false;
        }
    }

    /**
     * Sends an empty POST over HttpsURLConnection: getOutputStream connects and opens the request
     * body, though nothing is written to it. Below API level 8 a default SSL socket factory from
     * SystemTrustManager is installed first; any exception is logged and gives false, so download
     * tries again.
     */
    private static boolean downloadViaHttps(String url, String folder, String fileName)
    {
        try
        {
            if(Build.VERSION.SDK_INT < 8)
            {
                LogUtil.d("HttpDownloader", "\u5C0F\u4E8E2.2");
                SystemTrustManager.installDefaultSslSocketFactory();
            }
            HttpsURLConnection httpsurlconnection = (HttpsURLConnection)new URL(url).openConnection();
            httpsurlconnection.setRequestMethod("POST");
            httpsurlconnection.setDoOutput(true);
            httpsurlconnection.getOutputStream();
            int code = httpsurlconnection.getResponseCode();
            LogUtil.d("HttpDownloader", "down--StateCode=" + code);
            boolean saved;
            if(code == HttpURLConnection.HTTP_OK)
            {
                int length = httpsurlconnection.getContentLength();
                InputStream inputstream = httpsurlconnection.getInputStream();
                saved = hasEnoughSpace(length) && writeStreamToFile(folder, fileName, inputstream) != null;
                inputstream.close();
            } else
            {
                saved = false;
            }
            return saved;
        }
        catch(Exception exception)
        {
            LogUtil.e("HttpDownloader", "Exception", exception);
            return false;
        }
    }

    /**
     * Proxy settings written by download for a recognised wap APN and read by postDownload; they
     * persist on this instance between calls.
     */
    private String proxyHost;
    private int proxyPort;
    private Activity activity;
}
