/*
 * Worker that prepares the loaded SDK and always reports back with message 100. It first tries a
 * dispatcher from already-installed sources; if none results, it wipes the download and load
 * folders, copies the bundled jar, config and resource archive from assets into the load folder,
 * unpacks the archive there and builds the dispatcher from those.
 */
package com.zentero.insdk;

import com.zentero.framework.LogUtil;

final class LoadThread extends Thread
{

    LoadThread(ContainerActivity containeractivity)
    {
        super();
        activity = containeractivity;
    }

    public final void run()
    {
        try
        {
            SourcesController.init(activity);
            activity.outSdk = InController.getInstance(activity).reloadDispatcher();
            if(activity.outSdk == null)
            {
                SourcesController.deleteRecursively(BasePaths.baseFolderDownload);
                SourcesController.deleteRecursively(BasePaths.baseFolderLoad);
                FileUtils.copyAssetToFile(activity, "pro.jar", BasePaths.baseFolderLoad, "pro.jar");
                FileUtils.copyAssetToFile(activity, "cfg.ini", BasePaths.baseFolderLoad, "cfg.ini");
                FileUtils.copyAssetToFile(activity, "res.zip", BasePaths.baseFolderLoad, "res.zip");
                FileUtils.unzip(BasePaths.baseFolderLoad + "res.zip", BasePaths.baseFolderLoad);
                activity.outSdk = InController.getInstance(activity).getDispatcher();
            }
        }
        catch(Exception exception)
        {
            LogUtil.e("ContainerActivity", "Exception", exception);
        }
        // Sent even after an exception so the handler, not this thread, chooses between the
        // failure dialog and starting the SDK.
        activity.handler.sendEmptyMessage(100);
    }

    final ContainerActivity activity;
}
