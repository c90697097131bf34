/*
 * Static helpers used across the activities. getData, saveData and clearData read, overwrite and
 * delete UTF-8 text files in the app's private files directory, so a string written by saveData
 * comes back unchanged from getData under the same name. getPostDataString builds a form-encoded
 * body, and encodeUrl reuses it as a query string. The two toastVolleyMessage overloads turn a
 * Volley failure into a toast, and the first hands off to the second whenever the server answered
 * at all. checkBirthdayValid and loadImageCircle serve the profile and list screens, and the
 * methods share no state beyond the log tag.
 */
package com.nornelin.math.zero.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local files, request encoding and small UI helpers shared by the screens.
 */
public class Helpers {

    /**
     * Log tag for every failure logged here; after logging, the methods return null or do nothing
     * rather than throw.
     */
    static final String TAG = "Helpers";

    /**
     * Reads a text file of the app's files dir; null when there is none.
     */
    public static String getData(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized to the file's length up front, and the cast to int bounds it to
        // files under 2 GB.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop keeps reading into the
            // unfilled tail until the buffer is full.
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read failure is logged and reported as null, the same as a missing file, so
            // callers can't tell the two apart.
            Log.e(TAG, "getData " + fileName + " : " + e.getLocalizedMessage());
            return null;
        }
    }

    public static void saveData(Context context, String data, String fileName) {
        // FileOutputStream without append mode truncates an existing file, so each save replaces
        // the whole content; a failure is only logged.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "saveData " + fileName + " : " + e.getLocalizedMessage());
        }
    }

    public static void clearData(Context context, String fileName) {
        // The boolean result of delete is ignored, so deleting a file that doesn't exist does
        // nothing and reports nothing.
        new File(context.getFilesDir(), fileName).delete();
    }

    /**
     * The url with the params as its URL-encoded query string.
     */
    public static String encodeUrl(String url, Map<String, String> params) {
        try {
            // For example url "a/b" with {x: 1} becomes "a/b?x=1"; an empty map still leaves a
            // trailing "?".
            return url + "?" + getPostDataString(params);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the bare
            // url only satisfies the checked exception.
            return url;
        }
    }

    /**
     * The params as an application/x-www-form-urlencoded body.
     */
    public static String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // Pairs come out in the map's iteration order, which for a HashMap is unspecified; the "&"
        // goes only before the second and later pairs.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            // URLEncoder turns spaces into "+" and escapes reserved characters, e.g. key "a b"
            // with value "c&d" gives "a+b=c%26d".
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // A null value is sent as an empty value ("key="), never as the text null.
            result.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
        }
        return result.toString();
    }

    public static void toastVolleyMessage(VolleyError error, Context context) {
        // networkResponse is null when no HTTP answer arrived, for example on a timeout or with no
        // connection, and that case gets the fixed connection message instead of a status.
        if (error.networkResponse != null) {
            toastVolleyMessage(error.networkResponse, context);
        } else {
            Toast.makeText(context, "Kết nối mạng có vẻ bị gián đoạn, hãy kiểm tra và thử lại!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the server's "message", or the status code when the body has none.
     */
    public static void toastVolleyMessage(NetworkResponse response, Context context) {
        // Default text kept when the body is not JSON or has no message field, e.g. a 500 reply
        // with an HTML page shows the status 500.
        String message = "Lỗi máy chủ (" + response.statusCode + ")";
        try {
            // A body that isn't a JSON object throws JSONException, which is logged and leaves the
            // default text in place.
            JSONObject body = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
            if (body.has("message")) {
                message = body.getString("message");
            }
        } catch (JSONException e) {
            Log.e(TAG, "toastVolleyMessage " + e.getLocalizedMessage());
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Valid when the birthday parses as yyyy-MM-dd'T'HH:mm:ss and lies in the past.
     */
    public static boolean checkBirthdayValid(String birthday) {
        if (birthday == null) {
            return false;
        }
        try {
            // Locale.US keeps parsing independent of the device locale; SimpleDateFormat is
            // lenient by default, so a value like 2010-13-01T00:00:00 rolls over into the next
            // year instead of failing.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(birthday);
            // Any parsed moment strictly before now passes, so today's date at T00:00:00 already
            // counts as valid.
            return date.getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    public static void loadImageCircle(final Activity activity, final ImageView imageView, String url) {
        // Null or empty urls leave the ImageView as it was and start no load.
        if (url == null || url.isEmpty()) {
            return;
        }
        // asBitmap makes Glide deliver a Bitmap that RoundedBitmapDrawable can wrap; centerCrop
        // fills the view's bounds before the rounding.
        Glide.with(activity).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // Overriding setResource replaces the plain bitmap with a circular drawable built
                // from it before it reaches the view.
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                circle.setCircular(true);
                imageView.setImageDrawable(circle);
            }
        });
    }
}
