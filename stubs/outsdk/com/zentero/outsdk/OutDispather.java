/*
 * Stand-in for the out-SDK, which is another product: the dispatcher that the container loads from
 * load/pro.jar and starts. It logs what it is handed and hands its control back to the container.
 * The build compiles it apart and jars it as the assets' pro.jar; it must not be on the class path.
 */
package com.zentero.outsdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zentero.common.ActivityControlInterface;
import com.zentero.common.ControlInterface;

import java.util.TreeSet;

public class OutDispather {

    private static final String TAG = "OutDispather";

    public OutDispather() {
    }

    public void startOutSDK(ActivityControlInterface container, int functionCode, Intent intent) {
        Log.i(TAG, "startOutSDK function_code=" + functionCode);
        Bundle extras = intent.getExtras();
        for (String key : new TreeSet<String>(extras.keySet())) {
            Log.i(TAG, key + "=" + extras.get(key));
        }
        container.setControl(new ControlInterface() {
            @Override
            public void onCreateControl(int controlCode) {
                Log.i(TAG, "control created, code " + controlCode);
            }
        }, functionCode);
    }
}
