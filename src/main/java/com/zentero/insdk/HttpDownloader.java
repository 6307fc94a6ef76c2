package com.zentero.insdk;

import android.app.Activity;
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
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpDownloader
{

    public HttpDownloader(Activity activity1)
    {
        activity = activity1;
    }

    private static File writeStreamToFile(String s, String s1, InputStream inputstream)
    {
        OutputStream outputstream = null;
        try
        {
            File file1 = new File(s);
            if(!file1.exists())
            {
                file1.mkdirs();
            }
            File file2 = new File((new StringBuilder()).append(s).append(s1).toString());
            if(!file2.exists())
            {
                file2.createNewFile();
            }
            outputstream = new FileOutputStream(file2);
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
            return file2;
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

    private static String uriEncode(String s)
        throws UnsupportedEncodingException
    {
        LogUtil.d("HttpDownloader", (new StringBuilder()).append("uriEncode = ").append(s).toString());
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

    private static boolean hasEnoughSpace(long l)
    {
        long l2;
        long l1;
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            File file = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(file.getPath());
            long l3 = statfs.getBlockSize();
            statfs.getBlockCount();
            l1 = statfs.getAvailableBlocks();
            l2 = l3;
        } else
        {
            File file1 = Environment.getDataDirectory();
            StatFs statfs1 = new StatFs(file1.getPath());
            long l7 = statfs1.getBlockSize();
            statfs1.getBlockCount();
            l1 = statfs1.getAvailableBlocks();
            l2 = l7;
        }
        LogUtil.d("HttpDownloader", (new StringBuilder()).append("\u5269\u4F59\u7A7A\u95F4:").append((l1 * l2) / 1024L).append("KB").toString());
        return l1 * l2 > 3L * l;
    }

    public final boolean download(String s, String s1, String s2)
    {
        boolean flag1 = true;
        int i = 1;
        while(true)
        {
            NetworkInfo networkinfo = NetworkUtil.getActiveNetworkInfo(activity);
            boolean flag;
            if(networkinfo != null && networkinfo.isAvailable() && networkinfo.getType() == 0 && networkinfo.getExtraInfo() != null)
            {
                String s4 = networkinfo.getExtraInfo().toLowerCase();
                LogUtil.d("type", (new StringBuilder()).append("ni.getType() =").append(s4).toString());
                //移动网络wap接入点需走运营商代理
                if(s4.equals("cmwap") || s4.equals("uniwap") || s4.equals("3gwap"))
                {
                    proxyHost = "10.0.0.172";
                    proxyPort = 80;
                } else if(s4.equals("ctwap"))
                {
                    proxyHost = "10.0.0.200";
                    proxyPort = 80;
                }
                flag = s4.endsWith("wap");
            } else
            {
                flag = false;
            }
            if(flag ? postDownload(s, s1, s2) : downloadViaHttps(s, s1, s2))
            {
                return flag1;
            }
            //失败后重试，最多共6次
            if(i > 5)
            {
                break;
            }
            i++;
        }
        flag1 = false;
        return flag1;
    }

    private boolean postDownload(String s, String s1, String s2)
    {
        try
        {
            DefaultHttpClient defaulthttpclient = (DefaultHttpClient)(new HttpClientFactory()).createHttpClient(60000, proxyHost, proxyPort);
            HttpHost httphost = new HttpHost(proxyHost, proxyPort);
            defaulthttpclient.getParams().setParameter("http.route.default-proxy", httphost);
            HttpPost httppost = new HttpPost(uriEncode(s));
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httppost.setHeader("Charset", "UTF-8");
            HttpResponse httpresponse = defaulthttpclient.execute(httppost);
            if(httpresponse != null)
            {
                int i = httpresponse.getStatusLine().getStatusCode();
                LogUtil.d("HttpDownloader", (new StringBuilder()).append("httpclient--post--StateCode=").append(i).toString());
                if(i == 200)
                {
                    HttpEntity httpentity = httpresponse.getEntity();
                    long l = httpentity.getContentLength();
                    InputStream inputstream = httpentity.getContent();
                    boolean flag = !hasEnoughSpace(l) ? false : writeStreamToFile(s1, s2, inputstream) != null;
                    inputstream.close();
                    return flag;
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

    private static boolean downloadViaHttps(String s, String s1, String s2)
    {
        try
        {
            if(Build.VERSION.SDK_INT < 8)
            {
                LogUtil.d("HttpDownloader", "\u5C0F\u4E8E2.2");
                SystemTrustManager.installDefaultSslSocketFactory();
            }
            URL url = new URL(s);
            HttpsURLConnection httpsurlconnection = (HttpsURLConnection)url.openConnection();
            httpsurlconnection.setRequestMethod("POST");
            httpsurlconnection.setDoOutput(true);
            httpsurlconnection.getOutputStream();
            int i = httpsurlconnection.getResponseCode();
            LogUtil.d("HttpDownloader", (new StringBuilder()).append("down--StateCode=").append(i).toString());
            boolean flag;
            if(i == 200)
            {
                int j = httpsurlconnection.getContentLength();
                InputStream inputstream = httpsurlconnection.getInputStream();
                flag = !hasEnoughSpace(j) ? false : writeStreamToFile(s1, s2, inputstream) != null;
                inputstream.close();
            } else
            {
                flag = false;
            }
            return flag;
        }
        catch(Exception exception1)
        {
            LogUtil.e("HttpDownloader", "Exception", exception1);
            return false;
        }
    }

    private String proxyHost;
    private int proxyPort;
    private Activity activity;
}
