/*
 * Fetches a module's content over HTTP GET and wraps the status and body in an MSHttpResponse. The
 * response starts out as a connection error, so a null connection or an IOException both return
 * that code with no body. Any HTTP status, successful or not, is passed back together with
 * whatever body HttpUtils reads.
 */
package com.lormeno.mobileapp.components.httpRequest;

import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * GETs a module's XML content. Never returns null: offline or on a failed connection the
 * response has respCode -1 and no body.
 */
public class DownloadContentRequest {
    private Context mContext;
    private String mUrl;

    public DownloadContentRequest(Context context, String url, ConfigJsonDCMData configData) {
        mContext = context;
        mUrl = url;
    }

    public MSHttpResponse makeRequest() {
        // The preset covers the case where no connection is returned: nothing below runs and this
        // value is what the method returns.
        MSHttpResponse response = new MSHttpResponse(HttpUtils.MCD_HTTP_CONNECTION_ERROR, null);
        try {
            HttpURLConnection connection = HttpUtils.getUrlConnection(mContext,
                    HttpUtils.HttpRequestMethod_GET, mUrl, null, null, true, null, null, false);
            if (connection != null) {
                response.respCode = connection.getResponseCode();
                // The body is read for every status, so the caller must check respCode before
                // trusting bodyText.
                response.bodyText = HttpUtils.getResponseBody(connection);
            }
        } catch (IOException e) {
            DebugLog.e(e);
            // The reset matters when the status was already read and reading the body then threw.
            // For example, 200 followed by a failed read returns the connection-error code with
            // bodyText still null.
            response.respCode = HttpUtils.MCD_HTTP_CONNECTION_ERROR;
        }
        return response;
    }
}
