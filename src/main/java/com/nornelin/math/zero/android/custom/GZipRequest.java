/*
 * Sends a Volley request whose answer is delivered as a String, asking the server for gzip and
 * unpacking the body only when the response says it is gzip-encoded. Volley calls getHeaders and
 * getParams to build the request, then parseNetworkResponse on a worker thread, then
 * deliverResponse with the parsed text on the main thread. A body that cannot be unpacked becomes
 * a ParseError sent to the error listener instead of a result.
 */
package com.nornelin.math.zero.android.custom;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A string request that asks for a gzip answer and unpacks it when the server sends one. The
 * params are the form body of a POST; callers may override getParams.
 */
public class GZipRequest extends Request<String> {

    private final Response.Listener<String> listener;
    private final Map<String, String> params;

    public GZipRequest(int method, String url, Map<String, String> params,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call holding only Accept-Encoding, so this request sends no other
        // header of its own.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] data = response.data;
            String encoding = response.headers != null ? response.headers.get("Content-Encoding") : null;
            // The check uses contains rather than equals, so a value such as "x-gzip" or a list of
            // codings that includes gzip also takes this path.
            if (encoding != null && encoding.contains("gzip")) {
                InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which stops the loop; a corrupt or
                // cut-off body throws IOException here instead.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                data = out.toByteArray();
            }
            // The charset comes from the Content-Type header and falls back to UTF-8 when none is
            // given.
            String text = new String(data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }
}
