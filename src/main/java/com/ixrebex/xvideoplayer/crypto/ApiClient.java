/*
 * Builds a small JSON request of package name, version and random identifiers, encrypts it with
 * TripleDesCipher under a key derived from a fixed string through TextEncoder mode 3, and posts it
 * asynchronously with OkHttp. Each of the two request methods stores the raw response text through
 * UserPrefs and then calls the optional ApiCallback. On a network failure only the callback runs.
 * OkHttp delivers these callbacks on its own worker thread, not on the caller's thread.
 */
package com.ixrebex.xvideoplayer.crypto;

import android.content.Context;

import com.ixrebex.xvideoplayer.util.UserPrefs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.math.RandomUtils;
import org.json.JSONObject;

public class ApiClient {
    /**
     * The key string goes through TextEncoder.encode mode 3, which Base64-encodes it and then pads
     * it with X or cuts it to 24 characters. Because Base64 output is ASCII, keyb is always
     * exactly 24 bytes.
     */
    public static byte[] encrypt(String src) {
        String strTemp = "", transChar = "UTF-8", tempKey = "REQUEST_KEY_PLACEHOLDER";
        strTemp = TextEncoder.encode(tempKey, 3, transChar);//选择Base64
        byte[] keyb = strTemp.getBytes(StandardCharsets.UTF_8);
        //调用加密算法,value值仅为报文中数据
        byte[] value = src.getBytes(StandardCharsets.UTF_8);
        byte[] result = (TripleDesCipher.encrypt(keyb, value));
        return result;
    }

    public static void requestShuffleInfo(final Context context, final ApiCallback callback) {
// 创建map
        Map<String, String> jsonMap = new HashMap<>();
// 封装参数
        jsonMap.put("pkgName", "com.example.player");
        jsonMap.put("versionName", "1.5.5");
        jsonMap.put("versionCode", String.valueOf(22));
        jsonMap.put("uuId", UUID.randomUUID().toString());
        // Joins the nanosecond clock and a random number from 0 to 9999 with no separator, e.g.
        // 123456789 and 42 give "12345678942". The result is only a text value that differs
        // between requests.
        jsonMap.put("requestId", "" + System.nanoTime() + RandomUtils.nextInt(10000));

// 获取网络连接
        OkHttpClient mOkHttpClient = new OkHttpClient();
// 生成json串
        byte[] loginBytes = encrypt(new JSONObject(jsonMap).toString());
        // Returns without invoking the callback when encryption yields null, so no request is
        // sent.
        if (loginBytes == null) return;
// 创建RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/wxt;charset=UTF-8"), loginBytes);
// Request
        Request request = new Request.Builder()
                .url("http://api.backend.example/zone/1.0.1/shuffleClient/getShuffleInfo.htm")
                .post(body)
                .build();
        // enqueue returns at once, and exactly one of the two methods below runs later on an
        // OkHttp worker thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onFinished();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs for any HTTP status, so the body text is saved whatever the
                // status code. requireNonNull throws if the response has no body, and in that case
                // the callback is not reached.
                UserPrefs.saveShuffleInfo(context, Objects.requireNonNull(response.body()).string());
                if (callback != null) callback.onFinished();
            }
        });
    }

    /**
     * Same flow as requestShuffleInfo but with a different endpoint, and the reply is saved
     * through UserPrefs.saveCountryConfig.
     */
    public static void requestCountryConfig(final Context context, final ApiCallback callback) {
// 创建map
        Map<String, String> jsonMap = new HashMap<>();
// 封装参数
        jsonMap.put("pkgName", "com.example.player");
        jsonMap.put("versionName", "1.5.5");
        jsonMap.put("versionCode", String.valueOf(22));
        jsonMap.put("uuId", UUID.randomUUID().toString());
        jsonMap.put("requestId", "" + System.nanoTime() + RandomUtils.nextInt(10000));

// 获取网络连接
        OkHttpClient mOkHttpClient = new OkHttpClient();
// 生成json串
        byte[] loginBytes = encrypt(new JSONObject(jsonMap).toString());
        if (loginBytes == null) return;
// 创建RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/wxt;charset=UTF-8"), loginBytes);
// Request
        Request request = new Request.Builder()
                .url("http://api.backend.example/zone/1.0.1/shuffleClient/getSubscribeCountryConfig.htm")
                .post(body)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onFinished();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UserPrefs.saveCountryConfig(context, Objects.requireNonNull(response.body()).string());
                if (callback != null) callback.onFinished();
            }
        });
    }

    /**
     * Signals only that a request ended; it carries no data, so callers read the results back from
     * UserPrefs.
     */
    public interface ApiCallback {
        void onFinished();
    }
}
