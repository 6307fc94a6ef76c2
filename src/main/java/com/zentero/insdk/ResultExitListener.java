/*
 * Button handler that closes its dialog and finishes the container activity with result code 200,
 * holding the activity directly rather than through the handler.
 */
package com.zentero.insdk;

import android.content.DialogInterface;

final class ResultExitListener
    implements android.content.DialogInterface.OnClickListener
{

    ResultExitListener(ContainerActivity containeractivity)
    {
        activity = containeractivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        activity.setResult(200);
        activity.finish();
    }

    final ContainerActivity activity;
}
