/*
 * Negative-button handler of the update prompt: it declines the update and resumes the normal
 * load, the same two steps the handler runs for message 1.
 */
package com.zentero.insdk;

import android.content.DialogInterface;

final class CancelUpdateListener
    implements android.content.DialogInterface.OnClickListener
{

    CancelUpdateListener(ContainerHandler containerhandler)
    {
        handler = containerhandler;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        handler.activity.showState(1);
        handler.activity.startLoad();
    }

    final ContainerHandler handler;
}
