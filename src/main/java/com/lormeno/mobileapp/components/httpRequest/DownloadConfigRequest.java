/*
 * Fetches a module config over HTTP GET through HttpUtils and returns the body text only when the
 * status is HttpUtils' success code. A missing connection, any other status, or an IOException
 * ends in null. mboId is used only in the log line.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.Context;

import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * GETs a config JSON; makeRequest() returns its text, or null offline or on a status other than
 * 200.
 */
public class DownloadConfigRequest {
    private Context mContext;
    private String mUrl;
    private String mMboId;

    public DownloadConfigRequest(Context context, String url, String mboId) {
        mContext = context;
        mUrl = url;
        mMboId = mboId;
    }

    public String makeRequest() {
        try {
            HttpURLConnection connection = HttpUtils.getUrlConnection(mContext,
                    HttpUtils.HttpRequestMethod_GET, mUrl, null, null, true, null, null, false);
            if (connection != null) {
                // getResponseCode may perform the actual network exchange, which is why it sits
                // inside the try.
                int code = connection.getResponseCode();
                DebugLog.d("mboId=" + mMboId, "resp=" + code);
                if (code == HttpUtils.HTTP_RESPONSE_CODE_SUCCESS) {
                    return HttpUtils.getResponseBody(connection);
                }
                // Non-success responses disconnect here and fall through to return null.
                connection.disconnect();
            }
        } catch (IOException e) {
            // A failed exchange is logged only; the caller sees the same null as for a bad status.
            DebugLog.e(e);
        }
        return null;
    }
}
