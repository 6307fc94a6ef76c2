/*
 * Thin static wrappers that pass each call unchanged to android.util.Log at the debug, info,
 * warning or error level.
 */
package com.zentero.framework;

import android.util.Log;

/**
 * 日志工具类
 */
public final class LogUtil {

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void w(String tag, String msg, Throwable tr) {
    Log.w(tag, msg, tr);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }

  public static void e(String tag, String msg, Throwable tr) {
    Log.e(tag, msg, tr);
  }
}
