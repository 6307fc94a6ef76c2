/*
 * Worker that reads the app's channel and update URL from manifest meta-data, computes the shared
 * folder paths in BasePaths, and then calls onFoldersReady, still on this thread. The paths must
 * be set before that call because later load and download code concatenates file names onto them.
 */
package com.zentero.insdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;

import java.io.File;

final class InitThread extends Thread 
{	
	final ContainerActivity activity;

	InitThread(ContainerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {		
		String tempChannel = null;
		try {
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			// With no meta-data the Bundle is null, the exception is caught, and channel and
			// updateUrl keep their previous values; an absent key just yields null.
			tempChannel = info.metaData.getString("channel");
			activity.updateUrl = info.metaData.getString("update_url");
		} catch (Exception e) {
			LogUtil.e("ContainerActivity", "Exception", e);
		}
		activity.channel = TextUtils.isEmpty(tempChannel) ? activity.channel
				: tempChannel;

		BasePaths.baseFolder = activity.getFilesDir().getAbsolutePath();
		String md5 = MD5.getMD5("qihooppsdk." + activity.getPackageName());
		LogUtil.d("ContainerActivity", "folderName = " + md5);
		// With files dir F this gives F/<md5>/ and F/<md5>/download/, while the load folder below
		// sits directly under F, outside the hashed folder.
		BasePaths.baseFolder = BasePaths.baseFolder + File.separator + md5
				+ File.separator;
		BasePaths.baseFolderDownload = BasePaths.baseFolder + "download"
				+ File.separator;
		BasePaths.baseFolderLoad = activity.getFilesDir().getAbsolutePath()
				+ File.separator + "load" + File.separator;

		LogUtil.d("ContainerActivity", "BASE_FOLDER：" + BasePaths.baseFolder);
		LogUtil.d("ContainerActivity", "BASE_FOLDER_LOAD："
				+ BasePaths.baseFolderLoad);
		LogUtil.d("ContainerActivity", "初始化-1完成");

		activity.onFoldersReady();
	}
}
