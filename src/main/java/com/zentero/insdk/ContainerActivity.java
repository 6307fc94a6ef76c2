/*
 * A game starts this Activity to prepare the SDK files, ask the update server for a newer version
 * and load the out-SDK. onCreate goes through retryLoad, which either shows the no-network dialog
 * or starts InitThread. onFoldersReady does blocking downloads and reports only by posting codes
 * to handler: 200 when an update is offered, 1 to go on loading. checkUpdate fetches the parts
 * whose version rose and then promotes cfg_temp.ini, and startLoad runs LoadThread. The out-SDK
 * reports back through setControl.
 */
package com.zentero.insdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zentero.common.ActivityControlInterface;
import com.zentero.common.ControlInterface;
import com.zentero.framework.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 容器：准备SDK文件，检查更新，加载并启动外层SDK
 */
public class ContainerActivity extends Activity implements ActivityControlInterface {

    private static final String TAG = "ContainerActivity";

    // 状态码对应的提示，下标即ContainerHandler的消息码；2和5以对话框显示
    private static final String[] STATE_MESSAGES = { "正在检查更新…", "正在加载…", "更新失败，请重试",
            "正在更新…", "正在加载…", "网络不可用，请检查网络设置" };

    // 无网络：ContainerHandler中没有其他来源的状态码
    static final int STATE_NO_NETWORK = 5;

    /**
     * Built around this activity. onFoldersReady posts 200 or 1 to it, and the tests post state
     * codes such as 3.
     */
    final Handler handler = new ContainerHandler(this);
    Object outSdk;
    /**
     * Set only through setControl. The tests expect controlCode to equal the game's function_code,
     * 7.
     */
    ControlInterface control;
    int controlCode;
    String channel;
    /**
     * File names are appended to this directly, as in updateUrl + "cfg.ini", so it must end with
     * "/" for the result to be a path.
     */
    String updateUrl;
    /**
     * onFoldersReady parses this from cfg_temp.ini. If the download fails or parsing throws, it
     * keeps its earlier value, which is null at first.
     */
    VersionInfo latestConfig;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        // Back cannot dismiss the spinner while files are being prepared.
        progressDialog.setCancelable(false);
        retryLoad();
    }

    @Override
    public void setControl(ControlInterface control, int controlCode) {
        this.control = control;
        this.controlCode = controlCode;
    }

    /**
     * 从网络检查开始打开容器
     */
    void retryLoad() {
        // A null NetworkInfo means there is no active network. An inactive network is handled the
        // same way: the code-5 dialog shows and no thread starts.
        NetworkInfo info = NetworkUtil.getActiveNetworkInfo(this);
        if (info == null || !info.isAvailable()) {
            showState(STATE_NO_NETWORK);
            return;
        }
        // Each successful call starts a new InitThread, after the "checking for update" text is
        // shown.
        showState(0);
        new InitThread(this).start();
    }

    void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Codes 2 and 5 replace the spinner with a modal alert that offers Retry and Exit, and code 5
     * adds a network-settings button. Codes 0, 1, 3 and 4 only set and show the progress text. A
     * code of 6 or more, such as 200, shows nothing.
     */
    void showState(int code) {
        if (code == 2 || code == STATE_NO_NETWORK) {
            // The spinner is dismissed first so it is not left behind the alert.
            dismissProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (code == STATE_NO_NETWORK) {
                builder.setNeutralButton("设置网络", new ApnSettingsListener(this));
            }
            builder.setPositiveButton("重试", new RetryListener(this));
            builder.setNegativeButton("退出", new ResultExitListener(this));
            AlertDialog dialog = builder.create();
            dialog.setTitle("提示");
            dialog.setMessage(STATE_MESSAGES[code]);
            // Neither back nor a touch outside closes the alert, so the user must press one of its
            // buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (code < STATE_MESSAGES.length) {
            progressDialog.setMessage(STATE_MESSAGES[code]);
            progressDialog.show();
        }
    }

    void startLoad() {
        new LoadThread(this).start();
    }

    /**
     * 目录设置好后：准备当前版本，下载服务器上的cfg.ini，有新版本时询问是否更新，否则加载
     */
    void onFoldersReady() {
        try {
            // init prepares the current version and sets currentConfig, which the comparison below
            // reads. SourcesControllerTest shows it copying newer files from assets to download to
            // load, and throwing for assets of another insdk version.
            SourcesController.init(this);
            // The server's cfg.ini is saved under a temporary name. download/cfg.ini therefore
            // changes only after checkUpdate has fetched every part.
            if (new HttpDownloader(this).download(updateUrl + "cfg.ini", BasePaths.baseFolderDownload,
                    "cfg_temp.ini")) {
                latestConfig = FileUtils.parseVersionInfo(BasePaths.baseFolderDownload + "cfg_temp.ini");
                // This is true only when a part is newer, none is older and the insdk version is
                // the same, as SourcesControllerTest shows.
                if (SourcesController.isUpdateAvailable(SourcesController.currentConfig, latestConfig)) {
                    // 200 is not a message index. The handler turns it into the "update?" question
                    // seen in acceptedUpdateStartsTheNewVersion.
                    handler.sendEmptyMessage(200);
                    return;
                }
            }
        } catch (Exception e) {
            // Every failure is logged and ends in code 1, including init refusing another insdk
            // version. The current version is then loaded.
            LogUtil.e(TAG, "Exception", e);
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * 下载新版本中有更新的部分，全部完成后以cfg_temp.ini替换download中的cfg.ini
     * 
     * @return true 更新完成, false 下载失败
     */
    boolean checkUpdate(VersionInfo tempConfig, VersionInfo latest, VersionInfo current) {
        // Only the parts whose version rose get a task. With outsdk going from 1.0.0 to 1.1.0 and
        // an equal res version, only pro.jar is fetched. A version that stayed the same or went
        // down adds nothing.
        List<TaskInfo> tasks = new ArrayList<TaskInfo>();
        if (SourcesController.compareVersion(latest.outsdkVersion, current.outsdkVersion) > 0) {
            tasks.add(newTask("pro.jar"));
        }
        if (SourcesController.compareVersion(latest.resVersion, current.resVersion) > 0) {
            tasks.add(newTask("res.zip"));
        }
        HttpDownloader downloader = new HttpDownloader(this);
        // Downloads run in order and stop at the first failure. cfg.ini is then left untouched, so
        // the old version still counts as current. This method does not remove parts that were
        // already fetched.
        for (TaskInfo task : tasks) {
            if (!downloader.download(task.url, task.path, task.name)) {
                return false;
            }
        }
        try {
            // cfg_temp.ini is moved only after all parts arrived. A later SourcesController.init
            // then copies the new version on to load.
            FileUtils.moveFile(BasePaths.baseFolderDownload + "cfg_temp.ini",
                    BasePaths.baseFolderDownload + "cfg.ini");
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException", e);
            return false;
        }
    }

    /**
     * Each part is saved in download/ under its own name and fetched from updateUrl plus that
     * name.
     */
    private TaskInfo newTask(String name) {
        TaskInfo task = new TaskInfo();
        task.name = name;
        task.path = BasePaths.baseFolderDownload;
        task.url = updateUrl + name;
        return task;
    }
}
