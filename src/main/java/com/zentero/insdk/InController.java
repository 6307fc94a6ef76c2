/*
 * Loads a class from pro.jar in the load folder through a DexClassLoader and keeps one instance of
 * it as the dispatcher, behind a singleton that holds only the application context. getDispatcher
 * creates the instance lazily on first use. reloadDispatcher builds a fresh class loader and
 * instance on every call. Both log failures and return the current dispatcher, which stays null
 * until a creation succeeds.
 */
package com.zentero.insdk;

import android.content.Context;

import com.zentero.framework.LogUtil;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;

public final class InController {
  private static final String TAG = "InController";
  private Object dispatcher;
  private Context context;
  public static InController instance;

  private InController(Context context) {
    this.context = context;
  }

  public static InController getInstance(Context context) {
    if (instance == null) {
      instance = new InController(context.getApplicationContext());
    }
    return instance;
  }


  /**
   * Throws IllegalArgumentException for a class the current class loader can already resolve, so
   * the dispatcher always comes from pro.jar.
   */
  private Class loadDispatcherClass(String className) {
    Class clazz = null;

    try {
      clazz = Class.forName(className);
    } catch (Exception e) {
      LogUtil.w(TAG, "Exception", e);
    }

    if (clazz != null) {
      throw new IllegalArgumentException(className + "已经存在于当前上下文中！只能加在不存在于当前上下文中的类！");
    }

    String jarPath = BasePaths.baseFolderLoad + "pro.jar";
    clazz =
        this.loadClassFromJar(jarPath, className);
    LogUtil.d(TAG, "jarPath = " + jarPath);

    return clazz;
  }

  private Class loadClassFromJar(String jarName, String className) {
    Class clazz = null;
    LogUtil.i("+++++加载jar+++++", jarName);
    // The load folder also serves as the optimized-dex output directory, with the app's class
    // loader as parent. A failed load returns null, which makes createDispatcher throw.
    DexClassLoader dcl =
        new DexClassLoader(jarName, BasePaths.baseFolderLoad, null, context
            .getClassLoader());
    try {
      clazz = dcl.loadClass(className);
    } catch (Exception e) {
      LogUtil.e(TAG, "Exception", e);
    }
    return clazz;
  }

  private void createDispatcher() throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException {

    String dispatcherClassName = "com.zentero.outsdk.OutDispather";

    Class clazz = loadDispatcherClass(dispatcherClassName);
    LogUtil.d(TAG, "dispatcher = " + clazz);
    // Requires a public no-argument constructor; the field is assigned only after construction
    // succeeds, so a failed reload keeps the previous dispatcher.
    dispatcher = clazz.getConstructor().newInstance();
  }

  public final Object getDispatcher() {
    if (dispatcher == null) {
      try {
        createDispatcher();
      } catch (Exception e) {
        LogUtil.e(TAG, "Exception", e);
      }
    }
    return dispatcher;
  }

  public final Object reloadDispatcher() {
    try {
      createDispatcher();
    } catch (Exception e) {
      LogUtil.e(TAG, "Exception", e);
    }
    return dispatcher;
  }
}
