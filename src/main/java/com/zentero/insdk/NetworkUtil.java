/*
 * Returns the currently active network from the system ConnectivityManager, or null when none is
 * active, which HttpLoader treats as needing no WAP proxy.
 */
package com.zentero.insdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public final class NetworkUtil {

  /**
   * 获取网络连接信息
   * 
   * @param context 上下文
   * @return 网络连接信息
   */
  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return connectivityManager.getActiveNetworkInfo();
  }
}
