/*
 * Plain holder for five string fields, each exposed through a getter and setter with no checks or
 * conversion; every field stays null until its setter is called, and AppDsc keeps its name as
 * written.
 */
package com.valvolia.libraryjiayzsdk.beans;

public class APPVersionXml {
    private String VersionID;
    private String AppName;
    private String AppType;
    private String AppDsc;
    private String Details;

    public String getVersionID() {
        return VersionID;
    }

    public void setVersionID(String versionID) {
        VersionID = versionID;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }

    public String getAppDsc() {
        return AppDsc;
    }

    public void setAppDsc(String appDsc) {
        AppDsc = appDsc;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }
}
