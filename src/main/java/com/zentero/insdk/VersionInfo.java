/*
 * Three version strings from a config file; each starts empty so unread fields never hold null.
 */
package com.zentero.insdk;

public final class VersionInfo
{

    public VersionInfo()
    {
        resVersion = "";
        outsdkVersion = "";
        insdkVersion = "";
    }

    public String resVersion;
    public String outsdkVersion;
    public String insdkVersion;
}
