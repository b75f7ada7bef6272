/*
 * Holds the backend endpoints as static strings, with production and test hosts side by side for
 * the API, the config endpoint and the native library downloads. The fixed sso and zone base URLs
 * come from getters, which RequestUrls reads when it builds its URL templates.
 */
package com.ixrebex.xvideoplayer.api;

public class ServerUrls {

   public  static                                  boolean debug = false;

    public static String apiHost = "http://api.appbackend.example:8087";
    public static String testHost = "http://test.appbackend.example:8087";

    public static String oauthConnectPath = "/api/v1/oauth/connect";

    /**
     * Ends in "type=", so callers append the config type value directly to form the query.
     */
    public static String configApiUrl = "http://api.appbackend.example:8090/app/api/v2/config?type=";
    public static String configTestUrl = "http://test.appbackend.example:8090/app/api/v2/config?type=";

    public static String ffmpegArmUrl = "http://api.appbackend.example:8091/libs/armeabi/libffmpegv6.so";
    public static String ffmpegArmTestUrl = "http://test.appbackend.example:8091/libs/armeabi/libffmpegv6.so";
    public static String ffmpegX86Url = "http://api.appbackend.example:8091/libs/armeabi/libffmpegx86.so";
    public static String ffmpegX86TestUrl = "http://test.appbackend.example:8091/libs/armeabi/libffmpegx86.so";


    public static String emptyValue = "";

    public static String recentTab = "recent";

    public static String featuredTab = "featured";

    public static String getSsoUrl(){
        // Has no version segment. HttpRequestThread appends "1.0.1" and the action path after the
        // trailing slash.
        return "http://sso.appbackend.example/zone/";
    }

    public static String getZoneUrl(){
        return "http://zone.appbackend.example/vcZone/1.0.1";
    }
    public static String getUploadZoneUrl(){
        return "http://upload.zone.appbackend.example/vcZone/1.0.1";
    }
}
