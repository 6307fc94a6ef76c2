/*
 * Same behaviour as ResultExitListener: dismisses the dialog, sets result code 200 on the
 * container activity and finishes it.
 */
package com.zentero.insdk;

import android.content.DialogInterface;

final class ResultExitListenerAlt
    implements android.content.DialogInterface.OnClickListener
{

    ResultExitListenerAlt(ContainerActivity containeractivity)
    {
        super();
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
