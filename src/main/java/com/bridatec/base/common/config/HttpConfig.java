package com.bridatec.base.common.config;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.bridatec.base.common.interfaces.RequestCallback;
import com.bridatec.base.utils.DeviceUtil;
import com.bridatec.base.utils.SpUtil;
import com.bridatec.pintu.LsApplication;
import com.kk.securityhttp.net.a.a;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpConfig {
    // 服务器地址: this machine; the start and the tests point it at the server stand-in.
    public static String SERVER_URL = "http://127.0.0.1:8080/";
    // One thread keeps the requests in order.
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 默认参数，随每个请求发送
     */
    public static Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("oaid", SpUtil.getInstance().getString("oaid", ""));
        params.put("device_id", Settings.Secure.getString(LsApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("version_code", String.valueOf(DeviceUtil.getVersionCode()));
        return params;
    }

    /**
     * Posts the key-value pairs to path; the callback gets, on the main thread, the answer's data when its
     * code is 1, else that code (-1 when unreachable).
     */
    public static void post(final String path, final RequestCallback callback, String... keyValues) {
        final Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        final String url = SERVER_URL + path;
        EXECUTOR.execute(() -> {
            Runnable result;
            try {
                final JSONObject answer = new JSONObject(a.post(url, params));
                result = answer.optInt("code") == 1 ? () -> callback.onSuccess(answer.opt("data"))
                        : () -> callback.onFailure(answer.optInt("code"), answer.optString("msg"));
            } catch (Exception e) {
                result = () -> callback.onFailure(-1, String.valueOf(e));
            }
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(result);
            }
        });
    }
}
