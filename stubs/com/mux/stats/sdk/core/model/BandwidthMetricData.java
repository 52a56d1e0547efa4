// Stands in for the Mux Data core SDK: a network request's data.
package com.mux.stats.sdk.core.model;

import org.json.JSONObject;

import java.util.Hashtable;

public class BandwidthMetricData extends BaseQueryData {
    public void setRequestType(String type) { put("request_type", type); }
    public void setRequestUrl(String url) { put("request_url", url); }
    public void setRequestHostName(String host) { put("request_hostname", host); }
    public void setRequestStart(Long time) { set("request_start", time); }
    public void setRequestResponseStart(Long time) { set("request_response_start", time); }
    public void setRequestResponseEnd(Long time) { set("request_response_end", time); }
    public void setRequestBytesLoaded(Long bytes) { set("request_bytes_loaded", bytes); }
    public void setRequestResponseHeaders(Hashtable<String, String> headers) { set("request_response_headers", new JSONObject(headers)); }
    public void setRequestId(String id) { put("request_id", id); }
    public void setRequestMediaStartTime(Long time) { set("request_media_start_time", time); }
    public void setRequestMediaDuration(Long duration) { set("request_media_duration", duration); }
    public void setRequestVideoWidth(Integer width) { set("request_video_width", width); }
    public void setRequestVideoHeight(Integer height) { set("request_video_height", height); }
    public void setRequestError(String error) { put("request_error", error); }
    public void setRequestErrorCode(Integer code) { set("request_error_code", code); }
    public void setRequestErrorText(String text) { put("request_error_text", text); }
}
