/*
 * Dialog button handler that closes the dialog, reports result code 200 to the caller, opens the
 * system APN settings screen and finishes the container activity.
 */
package com.zentero.insdk;

import android.content.DialogInterface;
import android.content.Intent;

final class ApnSettingsListener
    implements android.content.DialogInterface.OnClickListener {

    ApnSettingsListener(ContainerActivity containeractivity)
    {
        activity = containeractivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        activity.setResult(200);
        Intent intent = new Intent("android.settings.APN_SETTINGS");
        activity.startActivity(intent);
        activity.finish();
    }

    final ContainerActivity activity;
}
