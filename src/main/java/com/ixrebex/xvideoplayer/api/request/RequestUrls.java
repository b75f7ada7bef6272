/*
 * Shared static state for the request layer. It holds a URL prefix for withPrefix, store links and
 * package names for three sharing apps, status strings, flags and last-result fields. It also
 * holds final URL templates built on the ServerUrls zone bases, whose %s and %d placeholders take
 * their values in the order written.
 */
package com.ixrebex.xvideoplayer.api.request;

import com.ixrebex.xvideoplayer.api.ServerUrls;

public class RequestUrls {
   public static String urlPrefix;
   public static String instagramShareUrl="https://play.google.com/store/apps/details?id=com.instagram.android";
   public static String youtubeShareUrl="https://play.google.com/store/apps/details?id=com.google.android.youtube";
   public static String facebookShareUrl="https://play.google.com/store/apps/details?id=com.facebook.katana";


    public static String facebookPackage="com.facebook.katana";
    public static String instagramPackage="com.instagram.android";
    public static String youtubePackage="com.google.android.youtube";

    public static String videoDeletedMessage="video is delete";
    public static String videoOkMessage="video is Ok";


    public static boolean isLoading=false;
    public static boolean isPosting=false;
    public static boolean isNotified=false;
    public static boolean autoRetry = true;

    public static int lastRetCode = -1;
    public static int lastActionId = -1;
    public static String lastMessage="";

    public static int pendingIndex = -1;

    /**
     * Five action names, index 0 through 4.
     */
    public static String[] actionNames = {"like","share","badReview","comment","focus"};

    public static LoginMode loginMode = LoginMode.noNore;

    public enum LoginMode
    {
        noNore,
        webLoging
    }


    /**
     * Joins urlPrefix and the path as given.
     */
    public static String withPrefix(String relativePath) {
        return urlPrefix + relativePath;
    }

    /**
     * Computed once when the class initializes from the fixed ServerUrls getters. This one uses
     * the upload zone base with a %s user segment; the rest use the zone base.
     */
    public static final String uploadIconUrl 			= ServerUrls.getUploadZoneUrl() + "/user/%s/uploadIcon.htm";
    public static final String uploadThumbnailUrl 		= ServerUrls.getZoneUrl() + "/video/%d/uploadThumbnail.htm";
    public static final String uploadVideoUrl 			= ServerUrls.getZoneUrl() + "video/%d/uploadVideo.htm";
    /**
     * Ends in "?", so callers append the query string themselves.
     */
    public static final String boundUserInfoUrl 		= ServerUrls.getZoneUrl() + "/user/boundUserInfo?";
    /**
     * Takes an integer tag id, then a request id and sign as strings. For example, tag 3 gives
     * ".../toMobileVideoList?tagId=3&requestId=...".
     */
    public static final String videoListUrl 			= ServerUrls.getZoneUrl() + "/video/toMobileVideoList?tagId=%d&requestId=%s&sign=%s";
    public static final String videoDetailUrl 			= ServerUrls.getZoneUrl() + "/video/toMobileVideoDetail?videoId=%d&requestId=%s&sign=%s";
    public static final String focusListUrl 			= ServerUrls.getZoneUrl() + "/user/toMobileFocus?loginId=%s&userId=%d&requestId=%s&sign=%s";
    public static final String fansListUrl 				= ServerUrls.getZoneUrl() + "/user/toMobileFans?loginId=%s&userId=%d&requestId=%s&sign=%s";
    public static final String messageListUrl 			= ServerUrls.getZoneUrl() + "/message/toMobileMessageList?";
    public static final String messageDetailUrl			= ServerUrls.getZoneUrl() + "/message/toMobileMessageDetail?loginId=%s&userId=%d&sysMessageId=%d&requestId=%s&sign=%s";
    public static final String friendListUrl 			= ServerUrls.getZoneUrl() + "/friend/toMobileFriendList?loginId=%s&userId=%d&requestId=%s&sign=%s";
    public static final String searchFriendUrl			= ServerUrls.getZoneUrl() + "/friend/toSearchFriend?loginId=%s&userId=%d&friendUsername=%s&requestId=%s&sign=%s";
    /**
     * Takes six values in order: login id, integer user id, default tab, access token, request id
     * and sign.
     */
    public static final String friendListTabUrl			= ServerUrls.getZoneUrl() + "/friend/toMobileFriendList?loginId=%s&userId=%d&default_tab=%s&access_token=%s&requestId=%s&sign=%s";
    public static final String instagramConnectUrl		= ServerUrls.getZoneUrl() + "/instagram/connect?requestId=%s&sign=%s";

}
