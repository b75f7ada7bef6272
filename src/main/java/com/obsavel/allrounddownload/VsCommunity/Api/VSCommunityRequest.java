/*
 * Sends encrypted POST requests to the platform server and reports the outcome through a
 * VSApiInterFace listener. Callers go through Builder: putParam stores the parameters under their
 * action id, initParam encrypts them with DESede and prepares an OkHttp call with its callback,
 * and sendRequest enqueues that call if the network is available. Each Builder makes a new request
 * object, but all of them share one static OkHttpClient. A JSON reply is parsed for actionId and
 * retCode and passed on with the raw reply text. Transport failures, empty replies and exceptions
 * report an empty action id, code 0 and an empty message.
 */
package com.obsavel.allrounddownload.VsCommunity.Api;

import android.content.Context;
import android.util.Base64;

import com.obsavel.allrounddownload.VsCommunity.ConfigServer;
import com.obsavel.allrounddownload.VsCommunity.entity.BaseRequestParam;
import com.obsavel.allrounddownload.VsCommunity.entity.VsCommunityRequestParam;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/*
 * 平台API请求工作类
 */

public class VSCommunityRequest {
    public static final String TAG = "VSCommunityRequest";
    /**
     * Inserted between the server base and the action path, e.g. base + "1.0.1" +
     * "/downloader/sendMail.html".
     */
    public static final String CURRENT_VERSION = "1.0.1";

    /**
     * Created once by the first Builder and reused by every later request; volatile so the
     * double-checked creation is seen fully by other threads.
     */
    public static volatile OkHttpClient client = null;
    public VSApiInterFace _ApiInterFaceCallBack;
    public VSCommunityRequest _CommunityRequest;
    /**
     * Prepared by initParam but only started by sendRequest, so putParam must run first.
     */
    public Call call;
    public Callback callback;
    /**
     * Set by putParam; sendRequest's network check uses it, and onResponse drops the reply without
     * calling back while it is null.
     */
    public Context mContext;
    public HashMap<String, VsCommunityRequestParam> RequestParamTable = new HashMap<String, VsCommunityRequestParam>();
    public final static String CURRENT_PUBLIC_KEY = "PUBLIC_KEY_PLACEHOLDER";

    /**
     * 用 DESede 加密请求参数
     *
     * @param param 待加密的参数字符串
     * @return 加密后的字节，失败时为 null
     */
    private byte[] encryParam(String param) {
        String k = "";
        String KEY_ALGORITHM = "DESede";
        String CIPHER_ALGORITHM = "DESede";

        byte[] encode = null;

        try {
            // Base64 output is ASCII, so the character count equals the byte count, which matters
            // because DESede needs a 24-byte key.
            encode = Base64.encode(CURRENT_PUBLIC_KEY.getBytes("UTF-8"), Base64.NO_WRAP);
            k = new String(encode, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // 密钥固定为 24 位：不足时补 "X"，过长时取前 12 位和后 12 位
        int len = k.length();
        // Example: a 20-character string gets four "X" appended; a 32-character one keeps
        // characters 0–11 and 20–31.
        if (24 > len) {
            int less = 24 - len;
            for (int i = 0; i < less; i++) {
                k = k + "X";
            }
        } else if (24 < len) {
            k = k.substring(0, 12) + k.substring(len - 12);
        }

        //封装密钥
        byte[] mkey = k.getBytes(StandardCharsets.UTF_8);

        byte[] pwd = param.getBytes(StandardCharsets.UTF_8);

        // No mode or padding is named, so the provider's default for "DESede" applies; any
        // exception makes this method return null.
        try {
            //生成密钥
            SecretKey key = new SecretKeySpec(mkey, KEY_ALGORITHM);
            //Cipher完成加密或解密工作类
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            //对Cipher初始化
            cipher.init(Cipher.ENCRYPT_MODE, key);
            //加密
            byte[] destBytes = cipher.doFinal(pwd);
            return destBytes;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置参数
     *
     * @param ActionId     接口ID
     * @param ApiInterFace 接口回调对象
     */
    private void initParam(String ActionId, VSApiInterFace ApiInterFace) {
        _ApiInterFaceCallBack = ApiInterFace;
        try {
            VsCommunityRequestParam ApiParam = RequestParamTable.get(ActionId);
            //加密参数
            byte[] encryParam = encryParam(ApiParam.getDataToString());

            // The body is the raw encrypted bytes under a custom media type, with no Base64 layer
            // added.
            RequestBody body = RequestBody.create(MediaType.parse("application/wxt;charset=UTF-8"), encryParam);
            Request.Builder builder = new Request.Builder();
            //设置请求链接
            builder.url(ConfigServer.getAppServer() + CURRENT_VERSION + ActionId);
            //设置请求方式和请求body
            builder.method("POST", body);
            Request build = builder.build();

            // Nothing is sent here; the call and callback wait in fields until sendRequest
            // enqueues them.
            call = client.newCall(build);
            callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    _ApiInterFaceCallBack.VideoShowActionApiCallBake("",0,"");

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                       // OkHttp runs this callback on its own worker thread, so the listener is
                       // called off the main thread.
                       String rspJson = Objects.requireNonNull(response.body()).string();
                        if (mContext == null) {
                            return;
                        }
                        // Example: a reply
                        // {"actionId":"/shuffleClient/getShuffleInfo.htm","retCode":"0"} passes
                        // that path and 0 on, with the whole reply text as the message.
                        if (rspJson.length() == 0) {
                            _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
                        } else {
                            JSONObject root = new JSONObject(rspJson);
                            String actionId = root.getString("actionId");
                            // retCode is read as a string and parsed, so a non-numeric value
                            // throws and the catch below reports code 0.
                            int retCode = Integer.parseInt(root.getString("retCode"));
                            doCallBack(actionId, retCode,rspJson);
                        }
                    } catch (Exception e) {
                        _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
            e.printStackTrace();
        }
    }

    private void doCallBack(String actionId, int retCode,String rspString) {
        // Unlike the error paths, this skips the call when no listener is set.
        if (_ApiInterFaceCallBack == null) {
            return;
        }
        _ApiInterFaceCallBack.VideoShowActionApiCallBake(actionId, retCode,rspString );
    }

    private void putParam(BaseRequestParam baseRequestParam, Context context, VSApiInterFace ApiInterFace) {
        try {
            if (baseRequestParam == null) {
                throw new NullPointerException("VSCommunityRequest request param is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mContext = context;
        // The request id is set on the caller's object before it is wrapped, stored and encrypted.
        baseRequestParam.setRequestId(VSCommunityUtils.getRequestID(context));

        VsCommunityRequestParam ApiParam = new VsCommunityRequestParam();
        //设置action ID
        ApiParam.setActionID(baseRequestParam.getActionId());

        //参数类
        ApiParam.setData(baseRequestParam);

        //参数类型
        ApiParam.setParam_type(baseRequestParam.getParam_type());

        // Any entry for this action id is removed first, so the table holds one parameter set per
        // action.
        if (RequestParamTable.get(ApiParam.getActionID()) == null) {

        } else {
            RequestParamTable.remove(ApiParam.getActionID());
        }
        RequestParamTable.put(ApiParam.getActionID(), ApiParam);
        // The call is prepared right away, so a later sendRequest sends these parameters.
        initParam(ApiParam.getActionID(), ApiInterFace);
    }

    private void sendRequest() {
        // 网络是否可用
        if (VSCommunityUtils.isConnectNetWork(mContext, false)) {
            // With no network the call is never enqueued and the listener gets no callback at all.
            call.enqueue(callback);
        }
    }

    /**
     * The cached instance lives in an instance field, so each VSCommunityRequest keeps its own and
     * this is not a process-wide singleton.
     */
    public VSCommunityRequest getInstance() {
        if (_CommunityRequest == null) {
            _CommunityRequest = new VSCommunityRequest();
        }
        return _CommunityRequest;
    }

    public static class Builder {

        public VSCommunityRequest communityRequest;

        public Builder() {
            // Each Builder wraps a fresh request, so separate Builders never share call, callback
            // or parameter table.
            communityRequest = new VSCommunityRequest();
            //这里客户端只用来初始化一次
            if (client == null) {
                synchronized (this) {
                    if (client == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // Only the connect timeout is set; read and write timeouts keep OkHttp's
                        // defaults.
                        builder.connectTimeout(10L, TimeUnit.SECONDS);
                        client = builder.build();
                    }
                }
            }
        }

        /**
         * Returns this for the chain new Builder().putParam(...).sendRequest().
         */
        public Builder putParam(BaseRequestParam baseRequestParamparam, Context context, VSApiInterFace ApiInterFace) {
            communityRequest.putParam(baseRequestParamparam, context, ApiInterFace);
            return this;
        }

        public void sendRequest() {
            communityRequest.sendRequest();
        }

    }
}
