/*
 * Turns an image file or uri into a JPEG multipart body for upload. getImageDataByteArrayByURL
 * chooses a plain file read or a content resolver read based on the uri scheme. Both paths decode
 * a bitmap and pass it to toJpegBody, which shrinks it if needed and compresses it at quality 85.
 * A read error or data that does not decode returns null.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Reads images for upload as JPEG bodies no larger than maxSize pixels on either side.
 */
public final class ImageManager {

    private static final String JPEG_MIME = "image/jpeg";
    private static final int JPEG_QUALITY = 85;

    private ImageManager() {
    }

    /**
     * path is a file path or a content/file uri opened through the context's resolver.
     */
    public static ByteArrayBody getImageDataByteArrayByURL(Context context, String path, int maxSize) {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return getImageDataByteArray(path, maxSize);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream gives null for data that is not an image, and toJpegBody then returns
            // null too.
            return toJpegBody(BitmapFactory.decodeStream(in), maxSize, uri.getLastPathSegment());
        } catch (IOException | SecurityException e) {
            DebugLog.ex(e, path);
            return null;
        }
    }

    public static ByteArrayBody getImageDataByteArray(String filePath, int maxSize) {
        try (InputStream in = new FileInputStream(filePath)) {
            return toJpegBody(BitmapFactory.decodeStream(in), maxSize, new File(filePath).getName());
        } catch (IOException e) {
            DebugLog.ex(e, filePath);
            return null;
        }
    }

    private static ByteArrayBody toJpegBody(Bitmap bitmap, int maxSize, String name) {
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Images are only ever shrunk, never enlarged. The longest side becomes maxSize and the
        // other keeps the ratio: 4000x3000 with maxSize 1024 gives scale 0.256 and 1024x768.
        if (longest > maxSize) {
            float scale = (float) maxSize / longest;
            // Math.max(1, …) keeps a very thin side at one pixel at least, since
            // createScaledBitmap rejects a zero size.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
        // getLastPathSegment can be null for a uri without a path, hence the fallback part name.
        return new ByteArrayBody(bos.toByteArray(), JPEG_MIME, name != null ? name : "image.jpg");
    }
}
