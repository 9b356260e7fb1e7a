// Stand-in for the Alipay auth SDK (outside code that can't be had here): only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

/**
 * Asks Alipay to sign the user in. The stand-in answers as the service does when the user
 * authorizes: result OK with a fresh auth code (and the request's state), on the main thread.
 */
public class OpenAuthTask {

    public static final int OK = 9000;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private final Activity activity;

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback,
                        boolean isShowLoading) {
        final Bundle bundle = new Bundle();
        bundle.putString("auth_code", UUID.randomUUID().toString().replace("-", ""));
        bundle.putString("result_code", "SUCCESS");
        String url = params == null ? null : params.get("url");
        if (url != null) {
            bundle.putString("state", Uri.parse(url).getQueryParameter("state"));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(OK, "", bundle));
    }
}
