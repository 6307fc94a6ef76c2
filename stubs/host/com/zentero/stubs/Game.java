/*
 * Stand-in for the game that starts the container, run under Robolectric (the host). It does only the
 * host's part: a connected network (or none), device storage, the update server stand-in, and a player
 * who answers the dialogs. It prints the log and the title and message of each dialog that shows.
 *
 *   mvn -q test -Dtest=Game -Dfunction_code=7 [-Dnetwork=off] [-Dserve=target/update] [-Dpress=positive,...]
 *
 * network=off: no network until the player answers the first dialog. serve: the folder that the update
 * server serves (none: the server is down). press: the button pressed on each dialog that asks, in turn.
 */
package com.zentero.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.zentero.insdk.ContainerActivity;

import java.io.File;
import java.net.URI;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class Game {

    private static String lastDialog;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        String serve = System.getProperty("serve", "");
        UpdateServer server = serve.isEmpty() ? null : new UpdateServer(updateUrl(), new File(serve));
        setNetwork(!"off".equals(System.getProperty("network")));
        Activity activity = open(Integer.parseInt(System.getProperty("function_code", "0")));
        for (String button : System.getProperty("press", "").split(",")) {
            if (button.isEmpty() || activity.isFinishing()) {
                break;
            }
            setNetwork(true);
            press(button.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                    : button.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
        }
        if (activity.isFinishing()) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("finished with result " + shadowOf(activity).getResultCode()
                    + (started == null ? "" : ", started " + started.getAction()));
        }
        if (server != null) {
            server.stop();
        }
    }

    /** The update server's address from the app's manifest. */
    public static URI updateUrl() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return URI.create(app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("update_url"));
    }

    /** The device's network (Wi-Fi) and storage. */
    public static void setNetwork(boolean connected) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** Starts the container as a game does and waits until it has settled. */
    public static ContainerActivity open(int functionCode) {
        lastDialog = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                .putExtra("function_code", functionCode);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent)
                .create().start().postCreate(null).resume().get();
        settle();
        return activity;
    }

    /** Presses a button of the dialog that shows and waits until the container has settled. */
    public static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    /** Runs the main looper until no thread of the container is left, printing each dialog that shows. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 60000;
        boolean working = true;
        printDialog();
        while (working || !looper.isIdle()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the container did not settle");
            }
            while (!looper.isIdle()) {
                looper.runOneTask();
                printDialog();
            }
            working = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                working |= thread.getClass().getName().startsWith("com.zentero.insdk");
            }
            LockSupport.parkNanos(10000000);
        }
    }

    private static void printDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        ShadowAlertDialog shadow = Shadow.extract(dialog);
        String text = shadow.getTitle() + " | " + shadow.getMessage();
        if (!text.equals(lastDialog)) {
            lastDialog = text;
            System.out.println("dialog: " + text);
        }
    }
}
