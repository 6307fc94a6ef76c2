/*
 * Button handler for the load-failure dialog that closes it and finishes the container with result
 * code 200, reaching the activity through the handler it was created with.
 */
package com.zentero.insdk;

import android.content.DialogInterface;

final class ExitListener
    implements android.content.DialogInterface.OnClickListener
{

    ExitListener(ContainerHandler containerhandler)
    {
        handler = containerhandler;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        handler.activity.setResult(200);
        handler.activity.finish();
    }

    final ContainerHandler handler;
}
