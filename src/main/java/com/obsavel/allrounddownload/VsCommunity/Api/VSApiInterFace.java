/*
 * Holds the action paths that are appended to request URLs, and the one callback through which
 * request results (action id, code, message) reach the caller.
 */
package com.obsavel.allrounddownload.VsCommunity.Api;

/**
 * 平台接口
 */
public interface VSApiInterFace {
    //邮件
    public static final String ACTION_ID_SET_EMAIL_URL = "/downloader/sendMail.html";
    //获取Shuffle type
    public static final String ACTION_ID_GET_SHUFFLE_TYPE = "/shuffleClient/getShuffleInfo.htm";


    void VideoShowActionApiCallBake(String ActionId, int RcCode, String RcMessage);

}
