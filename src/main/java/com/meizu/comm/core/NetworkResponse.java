package com.meizu.comm.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's config reply: {"code":100,"message":"ok","config":{"adList":[...]}}.
 */
public class NetworkResponse {
    private int code;
    private String message;
    private NetworkConfig config;

    NetworkResponse(JSONObject json) {
        code = json.optInt("code", -1);
        // A missing message reads as "".
        message = json.optString("message");
        JSONObject configJson = json.optJSONObject("config");
        // The config is null when "config" is missing or is not a JSON object.
        config = configJson == null ? null : new NetworkConfig(configJson);
    }

    /** -1 when the reply has no code. */
    public int getCode() { return code; }

    public String getMessage() { return message; }

    /** null when the reply carries no config. */
    public NetworkConfig getConfig() { return config; }

    /**
     * The config of one ad type; kept in memory and written to the disk cache.
     */
    public static class NetworkConfig implements Serializable {
        /**
         * Kept fixed so that configs in the disk cache stay readable across compatible field
         * changes.
         */
        private static final long serialVersionUID = 1L;

        private ArrayList<BlockConfig> adList = new ArrayList<>();

        NetworkConfig(JSONObject json) {
            JSONArray array = json.optJSONArray("adList");
            // A missing or non-array adList leaves the list empty. Non-object entries are skipped,
            // so list positions can differ from the JSON.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    adList.add(new BlockConfig(item));
                }
            }
        }

        /** Never null. */
        public List<BlockConfig> getAdList() { return adList; }
    }
}
