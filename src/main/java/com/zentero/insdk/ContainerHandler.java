/*
 * Runs the container's UI steps on the thread whose looper it was bound to when constructed,
 * driven by integer message codes posted from worker threads and dialog listeners. Message 100
 * arrives after loading finishes and either reports failure or starts the loaded SDK by
 * reflection, 200 asks whether to update, and the small codes switch the visible state, with 1 and
 * 4 also restarting the load. All work goes through the shared ContainerActivity fields outSdk,
 * control and controlCode, and codes not listed are ignored.
 */
package com.zentero.insdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zentero.common.ActivityControlInterface;
import com.zentero.framework.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ContainerHandler extends Handler {
	
	final ContainerActivity activity;

	ContainerHandler(ContainerActivity containeractivity) {
		activity = containeractivity;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 100:
			activity.dismissProgress();
			// A null outSdk means neither the reloaded nor the bundled dispatcher could be built,
			// so the only choice offered is to exit; the dialog cannot be cancelled, leaving its
			// button as the only way to close it.
			if (activity.outSdk == null) {
				AlertDialog dialog = null;
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						activity);
				builder.setPositiveButton("确定", new ExitListener(this));
				dialog = builder.create();
				dialog.setTitle("360支付中心");
				dialog.setMessage("加载失败，请重试");
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				try {
					Intent intent = activity.getIntent();
					// The caller's function code defaults to 0 when absent; the same intent,
					// extended with versions and folder paths, is handed to the loaded SDK.
					int functionCode = intent.getIntExtra("function_code", 0);
					intent.putExtra("insdk_version", "1.3.0");
					intent.putExtra("outsdk_version",
							SourcesController.currentConfig.outsdkVersion);
					intent.putExtra("basefolder", BasePaths.baseFolder);
					intent.putExtra("basefolder_download",
							BasePaths.baseFolderDownload);
					intent.putExtra("basefolder_load", BasePaths.baseFolderLoad);
					// getDeclaredMethod only finds a method declared on the runtime class itself,
					// not one inherited from a superclass; the activity is passed where an
					// ActivityControlInterface is expected.
					Method method = activity.outSdk.getClass()
							.getDeclaredMethod(
									"startOutSDK",
									new Class[] {
											ActivityControlInterface.class,
											int.class, Intent.class });
					method.invoke(activity.outSdk, new Object[] { activity,
							functionCode, intent });
				} catch (SecurityException securityexception) {
					LogUtil.e("ContainerActivity",
							securityexception.getMessage(), securityexception);
				} catch (NoSuchMethodException nosuchmethodexception) {
					LogUtil.e("ContainerActivity",
							nosuchmethodexception.getMessage(),
							nosuchmethodexception);
				} catch (IllegalArgumentException illegalargumentexception) {
					LogUtil.e("ContainerActivity",
							illegalargumentexception.getMessage(),
							illegalargumentexception);
				} catch (IllegalAccessException illegalaccessexception) {
					LogUtil.e("ContainerActivity",
							illegalaccessexception.getMessage(),
							illegalaccessexception);
				} catch (InvocationTargetException invocationtargetexception) {
					LogUtil.e("ContainerActivity",
							invocationtargetexception.getMessage(),
							invocationtargetexception);
				}
				// Runs whether or not the reflective call succeeded, since every failure above is
				// only logged.
				activity.control.onCreateControl(activity.controlCode);
			}
			break;

		case 1:
			activity.showState(1);
			activity.startLoad();
			break;

		case 0:
			activity.showState(0);
			break;

		case 2:
			activity.showState(2);
			break;

		case 4:
			activity.showState(4);
			activity.startLoad();
			break;

		case 5:
			activity.showState(5);
			break;

		case 6:
			activity.showState(6);
			break;

		case 3:
			activity.showState(3);
			break;

		case 7:
			activity.showState(7);
			break;

		// Neither back nor an outside touch closes this dialog: confirm starts the update check
		// and cancel resumes the normal load.
		case 200:
			activity.dismissProgress();
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					activity);
			builder.setPositiveButton("确定", new UpdateConfirmListener(this));
			builder.setNegativeButton("取消", new CancelUpdateListener(this));
			AlertDialog dialog = builder.create();
			dialog.setTitle("360支付中心");
			dialog.setMessage("检测到新版本，是否更新？");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
}
