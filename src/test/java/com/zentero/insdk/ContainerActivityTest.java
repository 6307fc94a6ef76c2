/*
 * Robolectric tests that open ContainerActivity through Game, which sets the network and storage,
 * presses dialog buttons and waits until no com.zentero.insdk thread is left. Each test checks
 * where a path ends: the out-SDK started with the expected extras, an update accepted or declined,
 * a retry or no-network dialog, or a finish with result 200. Tests that need the update server
 * start UpdateServer on the manifest's update_url. stopServer shuts it down after each test so the
 * next one can bind the same port.
 */
package com.zentero.insdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.zentero.stubs.Game;
import com.zentero.stubs.UpdateServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    private UpdateServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The folder becomes the server's files. target/update holds version 1.1.0, so the container
     * asks whether to update.
     */
    private ContainerActivity openServing(String folder) throws Exception {
        server = new UpdateServer(Game.updateUrl(), new File(folder));
        Game.setNetwork(true);
        return Game.open(7);
    }

    private static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Checks the extras on the activity's intent and that the out-SDK handed back code 7 through
     * setControl. It also checks that onCreateControl ran, which is visible only in OutDispather's
     * log.
     */
    private static void assertStarted(ContainerActivity activity, String outsdkVersion) {
        Intent intent = activity.getIntent();
        assertEquals("1.3.0", intent.getStringExtra("insdk_version"));
        assertEquals(outsdkVersion, intent.getStringExtra("outsdk_version"));
        assertEquals(BasePaths.baseFolderLoad, intent.getStringExtra("basefolder_load"));
        assertEquals(7, activity.controlCode);
        assertTrue(ShadowLog.getLogsForTag("OutDispather").toString().contains("control created, code 7"));
    }

    @Test
    public void gameStartsTheOutSdk() {
        Game.setNetwork(true);
        ContainerActivity activity = Game.open(7);
        assertStarted(activity, "1.0.0");
        // A finished load leaves pro.jar, cfg.ini and the unzipped res folder in load/.
        for (String name : new String[] { "pro.jar", "cfg.ini", "res" }) {
            assertTrue(name, new File(BasePaths.baseFolderLoad, name).exists());
        }
    }

    @Test
    public void acceptedUpdateStartsTheNewVersion() throws Exception {
        ContainerActivity activity = openServing("target/update");
        assertEquals("检测到新版本，是否更新？", dialogMessage());
        Game.press(AlertDialog.BUTTON_POSITIVE);
        assertStarted(activity, "1.1.0");
        assertEquals("1.1.0", FileUtils.parseVersionInfo(BasePaths.baseFolderLoad + "cfg.ini").outsdkVersion);
    }

    @Test
    public void cancelledUpdateStartsTheCurrentVersion() throws Exception {
        ContainerActivity activity = openServing("target/update");
        Game.press(AlertDialog.BUTTON_NEGATIVE);
        assertStarted(activity, "1.0.0");
    }

    @Test
    public void failedUpdateDownloadOffersRetry() throws Exception {
        openServing("stubs/update"); // a newer cfg.ini without its pro.jar and res.zip
        Game.press(AlertDialog.BUTTON_POSITIVE);
        // When a part is missing, checkUpdate returns false, and the result appears as the code-2
        // alert.
        assertEquals("更新失败，请重试", dialogMessage());
    }

    @Test
    public void progressFollowsTheStateCodes() {
        Game.setNetwork(true);
        ContainerActivity activity = Game.open(7);
        // Code 3 never opens an alert. The latest dialog read here is therefore the
        // ProgressDialog, which is an AlertDialog subclass, with its new text.
        activity.handler.sendEmptyMessage(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在更新…", dialogMessage());
    }

    @Test
    public void retryWithoutNetworkStartsOnceConnected() {
        Game.setNetwork(false);
        ContainerActivity activity = Game.open(7);
        assertEquals("网络不可用，请检查网络设置", dialogMessage());
        Game.setNetwork(true);
        // The network is turned on before Retry is pressed, so this attempt goes all the way to
        // the out-SDK.
        Game.press(AlertDialog.BUTTON_POSITIVE);
        assertStarted(activity, "1.0.0");
    }

    @Test
    public void exitWithoutNetworkEndsWith200() {
        Game.setNetwork(false);
        ContainerActivity activity = Game.open(7);
        Game.press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Exit on the no-network alert finishes the activity with result code 200.
        assertEquals(200, shadowOf(activity).getResultCode());
    }

    @Test
    public void apnButtonOpensApnSettings() {
        Game.setNetwork(false);
        ContainerActivity activity = Game.open(7);
        Game.press(AlertDialog.BUTTON_NEUTRAL);
        // The network-settings button opens the system APN settings screen.
        assertEquals("android.settings.APN_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void loadFailureEndsWith200() throws Exception {
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "load").createNewFile(); // no load/ folder can be made
        Game.setNetwork(true);
        ContainerActivity activity = Game.open(7);
        // This text is not in STATE_MESSAGES, so the dialog comes from the load path and not from
        // showState. Its Retry button still ends the activity with result 200.
        assertEquals("加载失败，请重试", dialogMessage());
        Game.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(200, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
