/*
 * Sends a batch of BI event texts in one Volley POST and hands the same batch back on success, so
 * the caller can tell which events went through.
 */
package com.branozo.onesdk.bi;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * POSTs BI events, each a JSON object text, to the BI server as one JSON array. The listener gets
 * the events that the server accepted with a 2xx answer.
 */
public class BiEventRequest extends Request<String[]> {

    private final List<String> events;
    private final Response.Listener<String[]> listener;

    public BiEventRequest(String url, List<String> events, Response.Listener<String[]> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.events = events;
        this.listener = listener;
        // Every send goes to the server; no cached answer stands in for it.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Each element must already be a JSON text, since they are only joined with commas; an
        // empty list sends "[]".
        return ("[" + TextUtils.join(",", events) + "]").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String[]> parseNetworkResponse(NetworkResponse response) {
        // The response body is never read: Volley passes only 2xx answers here, and the whole sent
        // list is returned as accepted.
        return Response.success(events.toArray(new String[0]), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String[] response) {
        listener.onResponse(response);
    }
}
