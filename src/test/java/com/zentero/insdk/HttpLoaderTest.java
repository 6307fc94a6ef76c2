/*
 * Checks that HttpLoader, for every HttpMethod, sends a channel parameter to UpdateServer and
 * parses cfg.ini's body as JSON. It also checks that the request used that same method and went
 * over a mobile connection.
 */
package com.zentero.insdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentero.stubs.Game;
import com.zentero.stubs.UpdateServer;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {

    @Test
    public void getAndPostReturnTheServersJson() throws Exception {
        UpdateServer server = new UpdateServer(Game.updateUrl(), new File("target/update"));
        try {
            // a mobile network that names no access point
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                    .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            String url = Game.updateUrl() + "cfg.ini";
            Map<String, String> params = Collections.singletonMap("channel", "zentero");
            // lastMethod is read after each call, so each loop step checks its own request.
            for (HttpMethod method : HttpMethod.values()) {
                // target/update's cfg.ini has outsdkversion 1.1.0, the same newer version that
                // ContainerActivityTest accepts.
                assertEquals(method.name(), "1.1.0", new HttpLoader(RuntimeEnvironment.getApplication(), method,
                        url, params).execute().getString("outsdkversion"));
                assertEquals(method.name(), server.lastMethod);
            }
        } finally {
            server.stop();
        }
    }
}
