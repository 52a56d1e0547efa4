// Stands in for the Mux Data core SDK: the customer's video data.
package com.mux.stats.sdk.core.model;

public class CustomerVideoData extends BaseQueryData {
    public void setVideoId(String id) { put("video_id", id); }
    public void setVideoTitle(String title) { put("video_title", title); }
    public void setVideoIsLive(Boolean live) { set("video_is_live", live); }
    public Long getVideoDuration() { String d = get("video_duration"); return d == null ? null : Long.valueOf(d); }
    public void setVideoDuration(Long duration) { set("video_duration", duration); }
    public String getVideoSourceUrl() { return get("video_source_url"); }
    public void setVideoSourceUrl(String url) { put("video_source_url", url); }
    public String getVideoStreamType() { return get("video_stream_type"); }
    public void setVideoStreamType(String type) { put("video_stream_type", type); }
}
