/*
 * Holds the release and debug server base addresses; getAppServer always returns the release one,
 * whatever isConnRelUrl holds.
 */
package com.obsavel.allrounddownload.VsCommunity;

/**
 * 平台配置信息
 */
public class ConfigServer {


    public static final String RELEASE_apps_doMainName = "http://sso.sample-server.example/zone/";
    public static final String DEBUG_apps_doMainName = "http://tsso.sample-server.example:88/zone/";



    public static boolean isConnRelUrl = false;

    public static String getAppServer() {
        return RELEASE_apps_doMainName;
    }

}
