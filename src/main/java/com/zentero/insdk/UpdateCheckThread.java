/*
 * Off the UI thread, compares the downloaded cfg_temp.ini with the activity's latest and current
 * configs; a positive check posts 4, which shows state 4 and reloads, otherwise 2. A missing file
 * still passes an all-empty VersionInfo.
 */
package com.zentero.insdk;

final class UpdateCheckThread extends Thread
{

    UpdateCheckThread(UpdateConfirmListener updateconfirmlistener)
    {
        parent = updateconfirmlistener;
    }

    public final void run()
    {
        VersionInfo versioninfo = FileUtils.parseVersionInfo(BasePaths.baseFolderDownload + "cfg_temp.ini");
        if(parent.handler.activity.checkUpdate(versioninfo, parent.handler.activity.latestConfig, SourcesController.currentConfig))
        {
            parent.handler.activity.handler.sendEmptyMessage(4);
        } else
        {
            parent.handler.activity.handler.sendEmptyMessage(2);
        }
    }

    final UpdateConfirmListener parent;
}
