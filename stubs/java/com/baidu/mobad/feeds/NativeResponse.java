// Stand-in for the Baidu Mobads SDK 5.8.1: only the members this project calls.
package com.baidu.mobad.feeds;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One native ad for a place id: text only, no image to fetch. The project reports impressions and clicks itself.
 */
public class NativeResponse {
    private final String placeId;

    NativeResponse(String placeId) {
        this.placeId = placeId;
    }

    public List<String> getMultiPicUrls() {
        return new ArrayList<>();
    }

    public String getImageUrl() {
        return "";
    }

    public String getIconUrl() {
        return "";
    }

    public String getTitle() {
        return "Ad " + placeId;
    }

    public String getDesc() {
        return "Native ad of place " + placeId;
    }

    public boolean isDownloadApp() {
        return false;
    }

    public MaterialType getMaterialType() {
        return MaterialType.NORMAL;
    }

    /**
     * Empty here; in the Baidu SDK this records the impression with Baidu.
     */
    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }

    public enum MaterialType {
        NORMAL, VIDEO
    }
}
