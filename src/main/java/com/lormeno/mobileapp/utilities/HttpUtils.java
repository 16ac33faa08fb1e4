/*
 * Static helpers for the app's HTTP traffic. getUrlConnection is the central path: it checks
 * connectivity, normalizes the URL with validateUrl, appends query parameters for GET, adds the
 * standard and caller headers, and for POST/PUT writes a multipart body built by
 * generateUploadEntity before returning the connection. Callers then read the result with
 * getResponseBody, which disconnects, and can pass status codes to handleServerResponseCode. The
 * one piece of shared state is sSmartApplication: setSmartApplication must run first, or
 * addStandardHeaders adds nothing and downloadFile has no Context to pass.
 */
package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles all the http communication
 *
 */
public final class HttpUtils {

    private static final String CONTENT_SIZE = "Content Size: ";
    private static final String RESPONSE_CODE = "Response Code: ";
    private static final String ERROR_ENCODING = "Error encoding url";
    private static final String PNG = ".png";
    private static final String UTF8 = "UTF-8";
    private static final String FEED = "feed://";
    public static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String EQUAL = "=";
    private static final String AMP = "&";
    public static final String QUESTION = "?";
    public static final String HTTP_LATITUDE_PARAM = "Latitude";
    public static final String HTTP_LONGITUDE_PARAM = "Longitude";
    /**
     * Milliseconds (15 seconds), applied separately as both the connect timeout and the read
     * timeout in getUrlConnection.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Size in bytes (64 KiB) of the copy buffers in the download methods and of the BufferedReader
     * in getResponseBody.
     */
    private static final int BUFFER_SIZE = 65536;

    // Response Codes
    public static final int MCD_HTTP_CONNECTION_ERROR = -1;
    /**
     * These app-level codes are negative so they can never match a real HTTP status;
     * handleServerResponseCode routes them, together with 401, to authentication handling.
     */
    public static final int MCD_HTTP_INVALID_REQUEST = -2;
    public static final int HTTP_RESPONSE_CODE_SUCCESS = 200;
    public static final int HTTP_RESPONSE_CODE_NOTMODIFIED = 304;
    public static final int HTTP_RESPONSE_CODE_UNAUTHORIZED = 401;

    // Request types
    public static final String HttpRequestMethod_POST = "POST";
    public static final String HttpRequestMethod_GET = "GET";
    public static final String HttpRequestMethod_PUT = "PUT";
    public static final String HttpRequestMethod_DELETE = "DELETE";

    /**
     * Set through setSmartApplication. addStandardHeaders only checks it for null, and
     * downloadFile passes it as the Context for its connection.
     */
    private static SmartApplication sSmartApplication;

    // Not meant to be instantiated
    private HttpUtils(){

    }

    /**
     * Method used to validate the url and format it.
     * @param urlString, the url string to be validated
     * @return String, the validated url string
     */
    public static String validateUrl( String urlString ){

        // A null input is never reassigned before the try, so it comes back as null; the decode
        // failure it causes is caught and logged.
        String result = urlString;

        if( result != null && result.startsWith( FEED ) ){
            // Replace the feed:// scheme with http://
            result = result.replace( FEED, HTTP );
        }

        // Add the scheme if not present
        if( result != null && !result.contains( HTTP ) && !result.contains( HTTPS ) ){
            result = HTTP + urlString;
        }

        try {
            // Decode any escaped characters in the url
            result = URLDecoder.decode( result, UTF8 );

            // Take the URL apart, encode each significant portion and put it back together again
            URL url = new URL( result );
            URI uri = new URI( url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef() );
            result = uri.toURL().toString();
        } catch (Exception e) {
            // On failure, result keeps whatever stage it had reached: with the scheme added, and
            // decoded if the decode itself succeeded.
            DebugLog.ex( e, ERROR_ENCODING );
        }

        return result;

    }

    public static void setSmartApplication( SmartApplication smartApplication ){
        sSmartApplication = smartApplication;
    }

    /**
     * Downloads external files
     *
     * @return boolean on success or failure of the download
     */
    public static boolean downloadFile(String urlString, File file) throws IOException {
        // Stays false when getUrlConnection returns null, for example when there is no network;
        // read errors are rethrown instead of returning false.
        boolean status = false;
        HttpURLConnection urlConnection = getUrlConnection(sSmartApplication, HttpRequestMethod_GET, urlString, null, null, true, null, null, false);
        if (urlConnection != null) {
            InputStream in = null;
            FileOutputStream fileOutputStream = null;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                // Opened with append set to false, so an existing file is overwritten from the
                // start.
                fileOutputStream = new FileOutputStream(file, false);
                in = new BufferedInputStream(urlConnection.getInputStream(), BUFFER_SIZE);
                // Used only for logging; the copy loop reads until end of stream whatever the
                // server declares, including -1 for an unknown length.
                int contentSize = urlConnection.getContentLength();
                DebugLog.v(CONTENT_SIZE, contentSize);
                int len = 0;
                while ((len = in.read(buffer, 0, buffer.length)) > -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                status = true;

            } catch (IOException e) {
                DebugLog.e(e);
                throw e;
            } finally {
                // Runs on success and on failure, so the status code is logged either way, both
                // streams are closed, and the connection is released.
                DebugLog.v(RESPONSE_CODE, urlConnection.getResponseCode());
                if ((fileOutputStream != null)) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                if (in != null) {
                    in.close();
                }

                urlConnection.disconnect();
            }

        }
        return status;
    }


    public static File downloadImageToFile(final String imageSrc) {
        String name = Environment.getExternalStorageDirectory().getAbsolutePath();
        File fileImg = null;
        try {
            URL url = new URL(imageSrc);
            InputStream is = (InputStream) url.getContent();

            // The name comes from the source string's hashCode, so the same URL always maps to the
            // same file in the external storage root, and the old file is overwritten. A negative
            // hash gives a name starting with "-".
            fileImg = new File(name, String.valueOf(imageSrc.hashCode()) + PNG);
            int read = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            FileOutputStream fileOutputStream = new FileOutputStream(fileImg);
            try {
                while ((read = is.read(buffer, 0, buffer.length)) >= 0)
                    fileOutputStream.write(buffer, 0, read);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null only when the failure comes before the File is built; a failure while copying still
        // returns the File.
        return fileImg;
    }

    /**
     * Method used to get a URL connection object for the given url string
     *
     * @return HttpURLConnection
     */
    public static HttpURLConnection getUrlConnection(Context context,
                                                     String httpMethodType, String urlString, ContentValues propertyValues,
                                                     ContentValues headerPropValues, boolean addMobileSmithHeaders, String moduleID, ArrayList<String> imageIds, boolean valueAsImageUrl) throws IOException{

        HttpURLConnection result = null;

        try {
            if (AppUtility.isNetworkConnected(context)){
                String validatedUrl = HttpUtils.validateUrl(urlString);

                // Upper-casing lets callers pass "post" or "get". A null method throws a
                // NullPointerException here, which the catch below turns into a null result.
                httpMethodType = httpMethodType.toUpperCase();

                // Append a query to the url by key/values
                if (HttpRequestMethod_GET.equals(httpMethodType)) {
                    // Only GET puts propertyValues into the query. POST and PUT send them as a
                    // multipart body further down, and other methods such as DELETE do not send
                    // them at all.
                    validatedUrl = HttpUtils.appendValuesToURL(validatedUrl, propertyValues);
                }

                DebugLog.d("URL=" + validatedUrl);

                URL myURL = new URL(validatedUrl);
                result = (HttpURLConnection) myURL.openConnection();
                result.setConnectTimeout(TIMEOUT);
                result.setReadTimeout(TIMEOUT);
                result.setRequestMethod(httpMethodType);

                // Standard headers use setRequestProperty and run first. Caller headers below use
                // addRequestProperty, so a caller key with the same name adds a second value
                // instead of replacing it.
                if (addMobileSmithHeaders) {
                    // Add header values
                    addStandardHeaders(result);
                }

                // Add header properties
                if (headerPropValues != null && headerPropValues.size() > 0) {
                    Iterator<String> iter = headerPropValues.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = headerPropValues.getAsString(key);
                        result.addRequestProperty(key, value);
                    }
                }

                // The upload comes last because getOutputStream sends the request headers; any
                // header added after it would not be sent. A returned POST/PUT connection has
                // therefore already sent its body.
                if ((HttpRequestMethod_POST.equals(httpMethodType) || HttpRequestMethod_PUT.equals(httpMethodType))
                        && propertyValues != null && propertyValues.size() > 0) {
                    uploadContentToServer(context, result, propertyValues, moduleID, imageIds, valueAsImageUrl);
                }
            } else {
                DebugLog.w("No network connectivity!");
            }
        }
        catch (NullPointerException ex) {
            DebugLog.w("Error getting URL connection");
            result = null;
        }
        return result;
    }

    private static void uploadContentToServer(Context context, HttpURLConnection urlConnection, ContentValues propertyValues, String moduleID, ArrayList<String> imageIds, boolean valueAsImageUrl) throws IOException {
        MultipartEntity multipartEntity = generateUploadEntity(context, moduleID, propertyValues, imageIds, valueAsImageUrl);

        // Needed before getOutputStream so the connection will accept a request body.
        urlConnection.setDoOutput(true);

        // The length and Content-Type, including the multipart boundary, come from the entity and
        // must be set before the stream opens.
        urlConnection.addRequestProperty("Content-length", multipartEntity.getContentLength()+"");
        urlConnection.addRequestProperty(multipartEntity.getContentType().getName(), multipartEntity.getContentType().getValue());

        OutputStream os = urlConnection.getOutputStream();
        multipartEntity.writeTo(os);
        // Only the output stream is closed; the connection stays open so the caller can read the
        // response.
        os.close();
    }

    /**
     * Method used to get the response body from the urlConnection and store the string in a buffer
     *
     * @return String representation of the response body
     */
    public static String getResponseBody(HttpURLConnection urlConnection) throws IOException {
        StringBuffer responseTextBuf = null;
        BufferedReader bufferedReader = null;

        try {
            responseTextBuf = new StringBuffer();
            // readLine drops line terminators, so the lines are joined without newlines and a
            // multi-line response comes back as one line.
            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), BUFFER_SIZE);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                responseTextBuf.append(line);
            }

            if( responseTextBuf != null ){
                DebugLog.v( CONTENT_SIZE, responseTextBuf.length());
            }
        } catch (IOException e) {
            // Read errors are logged and not rethrown, so the caller gets whatever text was read
            // so far, or an empty string.
            DebugLog.ex(e);
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }

            // Always disconnects, so the connection cannot be read from again after this call.
            urlConnection.disconnect();
        }

        return responseTextBuf != null ? responseTextBuf.toString() : null;
    }

    /**
     * Method used to append latitude and longitude to a url
     *
     * @return String representation of the source URL to be reloaded with lat/long values
     */
    public static String addLatLongToContentUrl(String sourceURL, double latitude, double longitude) {
        String auxURL = sourceURL;
        if (auxURL.contains(QUESTION)) {
            auxURL = auxURL + AMP + HTTP_LATITUDE_PARAM + EQUAL + latitude;
        } else {
            auxURL = auxURL + QUESTION + HTTP_LATITUDE_PARAM + EQUAL + latitude;
        }
        return auxURL + AMP + HTTP_LONGITUDE_PARAM + EQUAL + longitude;
    }

    /**
     * Apply standard headers
     *
     * @param urlConnection - HttpURLConnection used to communicate with the server
     */
    public static void addStandardHeaders(HttpURLConnection urlConnection) {
        // Does nothing until setSmartApplication has stored a non-null instance. The header values
        // come from the static SmartApplication.sAppCredentials, not from that instance.
        if (sSmartApplication != null && urlConnection != null ) {

            // Initialize header values and add them to the urlConnection
            urlConnection.setRequestProperty("MUG", SmartApplication.sAppCredentials.getMUG());
            urlConnection.setRequestProperty("MDG", SmartApplication.sAppCredentials.getMDG());
            urlConnection.setRequestProperty("PackageId", SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId);

            if (DebugLog.isInDebugMode()) {
                DebugLog.v("+++", "addStandardHeaders()", "---");
                // Runs only in debug mode and just logs every request property set so far.
                Map<String, List<String>> headerfields  = urlConnection.getRequestProperties();
                Set<Map.Entry<String, List<String>>> headers = headerfields.entrySet();
                for (Map.Entry map : headers) {
                    DebugLog.d("HEADER", map.getKey(), map.getValue());
                }
            }
        }
    }

    public static String appendValuesToURL(String sourceURL, ContentValues propertyValues) {
        String urlString = sourceURL;

        if (propertyValues != null){
            Set<Map.Entry<String, Object>> propertiesList = propertyValues.valueSet();
            Iterator<Map.Entry<String, Object>> iter = propertiesList.iterator();

            while (iter.hasNext()){
                // Checked again for each entry, so the first parameter gets "?" (unless the URL
                // already has one) and each later one gets "&".
                if (urlString.contains(QUESTION)){
                    urlString = urlString + AMP;
                } else {
                    urlString = urlString + QUESTION;
                }

                String rawKey = iter.next().getKey();
                String key;
                String value;
                try {
                    key = URLEncoder.encode(rawKey, UTF8);
                    value = URLEncoder.encode(propertyValues.getAsString(rawKey), UTF8);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported, so this fallback of raw, unencoded text is not
                    // expected to run.
                    key = rawKey;
                    value = propertyValues.getAsString(rawKey);
                }

                urlString = urlString + key;
                urlString = urlString + EQUAL;
                urlString = urlString + value;

            }

        }

        return urlString;
    }

    public static MultipartEntity generateUploadEntity(Context context, String moduleID, ContentValues propertyValues, ArrayList<String> imageIds, boolean valueAsImageUrl){
        MultipartEntity resultEntity = new MultipartEntity();

        // When propertyValues is null, an empty entity is returned, and even moduleID is not
        // added.
        if (propertyValues != null){
            try {
                if (moduleID != null) {
                    // The same module id is sent under two part names, GUID and sysid.
                    resultEntity.addPart("GUID", new StringBody(moduleID));
                    resultEntity.addPart("sysid", new StringBody(moduleID));
                }

                Set<Map.Entry<String, Object>> propertiesList = propertyValues.valueSet();
                Iterator<Map.Entry<String, Object>> iter = propertiesList.iterator();

                while (iter.hasNext()){
                    String key = iter.next().getKey();
                    String value = propertyValues.getAsString(key);

                    if (value != null) {
                        value = value.trim();
                    }
                    // A value that is null or only whitespace is still sent, as an empty text
                    // part, so the server always receives the key.
                    if (TextUtils.isEmpty(value)) {
                        resultEntity.addPart(key, new StringBody(""));
                    } else {
                        if (isValidImageEntry(key, imageIds)) {
                            ByteArrayBody imgByteArr;
                            // When valueAsImageUrl is set, a value that does not start with "http"
                            // goes to the URL-based loader with the Context. All other image
                            // values go to getImageDataByteArray.
                            if (valueAsImageUrl && value != null && !value.startsWith( "http" )) {
                                imgByteArr = ImageManager.getImageDataByteArrayByURL(context, value, 800);
                            }
                            else {
                                imgByteArr = ImageManager.getImageDataByteArray(value, 800);
                            }
                            // If no image bytes were produced, the key is left out of the entity
                            // entirely, unlike empty text values.
                            if (imgByteArr != null) {
                                resultEntity.addPart(key, imgByteArr);
                            }
                        } else {
                            resultEntity.addPart(key, new StringBody(value));
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // An encoding failure stops the loop, so the parts added before it are still
                // returned.
                DebugLog.ex(e);
            }
        }

        return resultEntity;
    }

    public static boolean isValidImageEntry(String key, ArrayList<String> imageIds) {
        DebugLog.d("key=" + key, "mImageIds size=" + (imageIds == null ? -1 : imageIds.size()));
        // True only for a key found in a non-empty list. The log above shows -1 as the size when
        // the list is null.
        return (imageIds != null && imageIds.size() > 0 && imageIds.contains(key));
    }

    public static void broadcastEmptyResponse(Context context, String broadcastReciever) {
        JSONObject responseJSON = new JSONObject();
        try {
            // Sends the fixed body {"MESSAGE":""} under the "responseJson" extra, with the given
            // string as the broadcast action.
            responseJSON.put( "MESSAGE", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(broadcastReciever);
        broadcastIntent.putExtra("responseJson", responseJSON.toString());
        context.sendBroadcast(broadcastIntent);
    }

    public static boolean handleServerResponseCode(SmartModuleActivity moduleActivity, OnModuleLoaderStateChange onModuleLoaderStateChange, String moduleID, int responseCode) {
        boolean skipFurtherProcessingResponse = false;
        DebugLog.d("responseCode=" + responseCode);
        // Only -1, -2 and 401 reach AuthenticationManager, whose result is returned. Every other
        // code, including 200 and 304, returns false so the caller keeps processing the response.
        switch (responseCode) {
            case MCD_HTTP_INVALID_REQUEST:
            case MCD_HTTP_CONNECTION_ERROR:
                skipFurtherProcessingResponse = AuthenticationManager.handleAuthenticationError(moduleActivity, onModuleLoaderStateChange, moduleID, responseCode);
                break;
            case HTTP_RESPONSE_CODE_UNAUTHORIZED:
                skipFurtherProcessingResponse = AuthenticationManager.handleAuthenticationError(moduleActivity, onModuleLoaderStateChange, moduleID, responseCode);
                break;
        }
        return skipFurtherProcessingResponse;
    }

    public static String encodeHttpRequestURL(String request) {
        // The URI parser can’t handle unescaped spaces, etc.
        return Uri.encode(request, "@#&=*+-_.,:!?()/~'%");
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

}
