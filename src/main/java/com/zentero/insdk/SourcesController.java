/*
 * Keeps three copies of the cfg.ini, pro.jar and res.zip bundle in step: the app assets, the
 * download folder, and the load folder the jar is actually loaded from. init must run before the
 * jar is loaded. It first makes the download folder complete and no older than the assets, then
 * requires its insdk version to be exactly 1.3.0. It then refreshes the load folder from download,
 * unzipping res.zip there. currentConfig records which version info ended up in effect, and the
 * remaining methods compare version strings and delete directory trees.
 */
package com.zentero.insdk;

import android.content.Context;

import com.zentero.framework.LogUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SourcesController {
  private static File loaderCfgFile;
  private static File loaderJarFile;
  private static File loaderResDir;
  public static VersionInfo currentConfig;

  private static void copyJarFromDownload() throws IOException {
    String src = BasePaths.baseFolderDownload + "pro.jar";
    String dest = BasePaths.baseFolderLoad + "pro.jar";
    FileUtils.copyFile(src, dest);
  }

  private static void copyResFromDownload() throws IOException {
    String src = BasePaths.baseFolderDownload + "res.zip";
    String dest = BasePaths.baseFolderLoad;
    FileUtils.unzip(src, dest);
  }


  /**
   * 初始化文件，把当前需要加载的jar和zip准备好
   * 
   * @param context
   * @throws IOException
   */
  public static void init(Context context) throws IOException {

    loaderCfgFile = new File(BasePaths.baseFolderLoad + "cfg.ini");
    loaderJarFile = new File(BasePaths.baseFolderLoad + "pro.jar");
    loaderResDir = new File(BasePaths.baseFolderLoad + "res");

    // A missing folder or any single missing file causes all three asset files to be copied, so
    // the download folder is never left partly filled.
    File downloadDir = new File(BasePaths.baseFolderDownload);
    // 若download下的文件不完整，则用assets中内置文件覆盖
    if (!downloadDir.exists()
        || !(new File(BasePaths.baseFolderDownload + "cfg.ini")).exists()
        || !(new File(BasePaths.baseFolderDownload + "pro.jar")).exists()
        || !(new File(BasePaths.baseFolderDownload + "res.zip")).exists()) {
      FileUtils.copyAssetToFile(context, "cfg.ini", BasePaths.baseFolderDownload,
          "cfg.ini");
      FileUtils.copyAssetToFile(context, "pro.jar", BasePaths.baseFolderDownload,
          "pro.jar");
      FileUtils.copyAssetToFile(context, "res.zip", BasePaths.baseFolderDownload,
          "res.zip");
    }
    else {
      VersionInfo downloadConfig = readDownloadConfig();
      VersionInfo assetsConfig = readAssetsConfig(context);
      if (assetsConfig == null) {
        throw new IllegalArgumentException("本地cfg信息为空");
      }
      // 若download中的资源与host版本不一致，则用assets中内置替换并更新download
      if (!(downloadConfig != null && assetsConfig.insdkVersion.compareTo(downloadConfig.insdkVersion) == 0)) {
        currentConfig = assetsConfig;
        LogUtil.d("SourcesController", "assets里是最新");
        LogUtil.d("SourcesController", "拷贝assets中pro到download");
        FileUtils.copyAssetToFile(context, "pro.jar", BasePaths.baseFolderDownload,
            "pro.jar");
        LogUtil.d("SourcesController", "拷贝assets中res到download");
        FileUtils.copyAssetToFile(context, "res.zip",
            BasePaths.baseFolderDownload, "res.zip");
        FileUtils.copyAssetToFile(context, "cfg.ini", BasePaths.baseFolderDownload,
            "cfg.ini");
      } else {
        currentConfig = downloadConfig;
        int outsdkVersionCode = compareVersion(assetsConfig.outsdkVersion, downloadConfig.outsdkVersion);
        int resVersionCode = compareVersion(assetsConfig.resVersion, downloadConfig.resVersion);
        // Asset files are copied only when neither component is older in the assets than in
        // download. Example: assets outsdk 1.2 against download 1.1, but res 3 against 4, gives
        // codes 1 and -1, so nothing is copied and the download bundle stays whole.
        if (!(resVersionCode < 0 || outsdkVersionCode < 0)) {
          // 若assets中pro有更新，则替换download中版本
          if (outsdkVersionCode > 0) {
            currentConfig = assetsConfig;
            LogUtil.d("SourcesController", "assets中pro有更新");
            FileUtils.copyAssetToFile(context, "pro.jar",
                BasePaths.baseFolderDownload, "pro.jar");
          }
          // 若assets中res有更新，则替换download中版本
          if (resVersionCode > 0) {
            currentConfig = assetsConfig;
            LogUtil.d("SourcesController", "assets中res有更新");
            FileUtils.copyAssetToFile(context, "res.zip",
                BasePaths.baseFolderDownload, "res.zip");
          }
        }
        // 若assets版本是最新中，则替换download中cfg文件
        if (currentConfig == assetsConfig) {
          FileUtils.copyAssetToFile(context, "cfg.ini", BasePaths.baseFolderDownload,
              "cfg.ini");
        }
      }
    }

    // 确保download中当前host的版本一致
    VersionInfo downLoaderconfig = readDownloadConfig();
    // Re-read after the copies so the check sees the final download cfg; a mismatch with 1.3.0
    // aborts init with IllegalArgumentException.
    if (downLoaderconfig.insdkVersion.compareTo("1.3.0") != 0) {
      throw new IllegalArgumentException("assets里面放置的资源文件版本和本地jar包版本不一致，请检查");
    }

    boolean isExistLoaderFolder =
        loaderCfgFile.exists() && loaderJarFile.exists() && loaderResDir.exists();
    // The cfg file, the jar and the res directory must all exist; otherwise the load folder is
    // filled from download below.
    if (isExistLoaderFolder) {
      VersionInfo loaderConfig =
          FileUtils.parseVersionInfo(BasePaths.baseFolderLoad + "cfg.ini");

      // 若download与loader的insdk版本不同则更新loader下内容
      if (downLoaderconfig.insdkVersion.compareTo(loaderConfig.insdkVersion) != 0) {
        currentConfig = downLoaderconfig;
        LogUtil.d("SourcesController", "拷贝download中pro到loader");
        copyJarFromDownload();
        LogUtil.d("SourcesController", "拷贝download中res到loader");
        copyResFromDownload();
        FileUtils.copyFile(BasePaths.baseFolderDownload + "cfg.ini",
            BasePaths.baseFolderLoad + "cfg.ini");
      } else {
        currentConfig = loaderConfig;
        LogUtil.d("SourcesController", "download和loader比较");
        int outsdkVersionCode = compareVersion(downLoaderconfig.outsdkVersion, loaderConfig.outsdkVersion);
        int resVersionCode = compareVersion(downLoaderconfig.resVersion, loaderConfig.resVersion);
        // Same rule as the assets-to-download step, now from download to load: components are
        // taken only when none is older than what is loaded.
        if (!(resVersionCode < 0 || outsdkVersionCode < 0)) {
          if (outsdkVersionCode > 0) {
            currentConfig = downLoaderconfig;
            LogUtil.d("SourcesController", "download中pro有更新");
            copyJarFromDownload();
          }
          if (resVersionCode > 0) {
            currentConfig = downLoaderconfig;
            LogUtil.d("SourcesController", "download中res有更新");
            copyResFromDownload();
          }
        }
        if (currentConfig == downLoaderconfig) {
          FileUtils.copyFile(BasePaths.baseFolderDownload + "cfg.ini",
              BasePaths.baseFolderLoad + "cfg.ini");
        }
      }
    } else {
      // 若loader文件夹不存在，则用download资源填充loader
      currentConfig = downLoaderconfig;
      LogUtil.d("SourcesController", "无folder并且download里面是最新");
      copyJarFromDownload();
      copyResFromDownload();
      FileUtils.copyFile(BasePaths.baseFolderDownload + "cfg.ini",
          BasePaths.baseFolderLoad + "cfg.ini");
    }

  }

  /**
   * Deletes children first because File.delete does not remove a non-empty directory; a missing
   * path is ignored.
   */
  public static void deleteRecursively(final String path) {
    File f = new File(path);
    if (!f.exists()) {
      return;
    }
    if (f.isFile()) {
      f.delete();
    } else if (f.isDirectory()) {
      File[] files = f.listFiles();
      for (int i = 0; i < files.length; i++) {
        deleteRecursively(files[i].getPath());
      }
    }
    f.delete();
  }

  /**
   * 判断是否有在线更新
   * 
   * @param localcfg 本地cfg文件
   * @param onlinecfg 在线cfg文件
   * @return true 判断版本有更新，且ins版本相同, false ins版本不同或本地高于在线版本
   * @throws IllegalArgumentException 抛出参数异常
   */
  public static boolean isUpdateAvailable(VersionInfo localcfg, VersionInfo onlinecfg) {
    // Returns true only when the insdk versions match and the online outsdk or res is newer with
    // neither older. Example: local outsdk 1.0 and res 2 against online 1.1 and 2 gives codes -1
    // and 0, so true; online 1.1 and 1 gives -1 and 1, so false. A null online config returns
    // false.
    boolean result = false;
    if (localcfg == null) {
      throw new IllegalArgumentException("localcfg不能为空");
    }
    if (onlinecfg == null || !(localcfg.insdkVersion.compareTo(onlinecfg.insdkVersion) == 0)) {
      return result;
    }

    int outsdkVersionCode = compareVersion(localcfg.outsdkVersion, onlinecfg.outsdkVersion);
    int resVersionCode = compareVersion(localcfg.resVersion, onlinecfg.resVersion);
    // 若在线配置上的outsdk或res版本有更新，则返回true
    if ((outsdkVersionCode < 0 && resVersionCode <= 0)
        || (outsdkVersionCode <= 0 && resVersionCode < 0)) {
      result = true;
    }

    return result;
  }

  /**
   * 按各段数字比较版本号，如1.10.0高于1.9.0
   */
  static int compareVersion(String version, String other) {
    // Compares dot-separated parts numerically and counts missing parts as 0: "1.10.0" against
    // "1.9" returns 1 at the second part, and "1.0" against "1" returns 0. A non-numeric part
    // throws NumberFormatException.
    String[] parts = version.split("\\.");
    String[] otherParts = other.split("\\.");
    for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
      int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
      int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
      if (part != otherPart) {
        return part < otherPart ? -1 : 1;
      }
    }
    return 0;
  }

  /**
   * Reads the three keys in order; a missing key is logged and leaves that field and the later
   * ones null, but the returned object is never null.
   */
  private static VersionInfo readAssetsConfig(Context context) {
    VersionInfo config = new VersionInfo();
    final JSONObject json = FileUtils.readAssetConfig(context);
    try {
      config.resVersion = json.getString("resversion");
      config.outsdkVersion = json.getString("outsdkversion");
      config.insdkVersion = json.getString("insdkversion");
    } catch (JSONException e) {
      LogUtil.e("SourcesController", "JSONException", e);
    }
    return config;
  }

  private static VersionInfo readDownloadConfig() {
    return FileUtils.parseVersionInfo(BasePaths.baseFolderDownload + "cfg.ini");
  }
}
