/*
 * Process-wide folder paths, empty until InitThread sets them, each then ending in a separator.
 */
package com.zentero.insdk;

public final class BasePaths
{

    public BasePaths()
    {
    }

    public static String baseFolder = "";
    public static String baseFolderDownload = "";
    public static String baseFolderLoad = "";

}
