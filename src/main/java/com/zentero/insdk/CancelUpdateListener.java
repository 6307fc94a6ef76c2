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
        ContainerActivity.access$2100(handler.activity, 1);
        ContainerActivity.access$2500(handler.activity);
    }

    final ContainerHandler handler;
}
