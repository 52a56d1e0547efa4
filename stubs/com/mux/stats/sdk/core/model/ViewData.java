// Stands in for the Mux Data core SDK: an event's view data.
package com.mux.stats.sdk.core.model;

public class ViewData extends BaseQueryData {
    public void setPrerollAdTagHostname(String host) { put("view_preroll_ad_tag_hostname", host); }
    public void setPrerollAdAssetHostname(String host) { put("view_preroll_ad_asset_hostname", host); }
}
