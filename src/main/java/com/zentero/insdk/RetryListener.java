/*
 * Button handler that closes its dialog and asks the container activity to run its load again
 * through retryLoad.
 */
package com.zentero.insdk;

import android.content.DialogInterface;

final class RetryListener implements android.content.DialogInterface.OnClickListener {

    RetryListener(ContainerActivity containeractivity)
    {
        activity = containeractivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        activity.retryLoad();
    }

    final ContainerActivity activity;
}
