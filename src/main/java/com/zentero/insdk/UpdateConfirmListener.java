/*
 * Confirm button of the update prompt: posts message 3 so the checking state shows first, then
 * starts an UpdateCheckThread so the file reading stays off the UI thread.
 */
package com.zentero.insdk;

import android.content.DialogInterface;

final class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {

    UpdateConfirmListener(ContainerHandler containerhandler)
    {
        handler = containerhandler;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        handler.activity.handler.sendEmptyMessage(3);
        (new UpdateCheckThread(this)).start();
    }

    final ContainerHandler handler;
}
