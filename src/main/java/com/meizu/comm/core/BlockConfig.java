package com.meizu.comm.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad block of a config with its platform lists. Each list reads the JSON key of its own name;
 * a missing list is empty. The lists are mutable, as the splash dispatcher sorts them in place.
 */
public class BlockConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String blockId;
    /**
     * These are declared as ArrayList, a Serializable type, because the class itself is
     * Serializable.
     */
    private ArrayList<PlatformConfig> priorPlatforms;
    private ArrayList<PlatformConfig> generalPlatforms;
    private ArrayList<PlatformConfig> normalPlatforms;
    private ArrayList<PlatformConfig> platforms;
    private ArrayList<PlatformConfig> backupPlatforms;

    BlockConfig(JSONObject json) {
        // optString gives an empty string rather than null when the key is missing, so
        // getBlockId() never returns null.
        blockId = json.optString("blockId");
        priorPlatforms = readList(json, "priorPlatforms");
        generalPlatforms = readList(json, "generalPlatforms");
        normalPlatforms = readList(json, "normalPlatforms");
        platforms = readList(json, "platforms");
        backupPlatforms = readList(json, "backupPlatforms");
    }

    private static ArrayList<PlatformConfig> readList(JSONObject json, String key) {
        ArrayList<PlatformConfig> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        // A missing key, or one that is not an array, gives an empty list because optJSONArray
        // returns null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Array items that are not objects are skipped, so the list can be shorter than the
            // array.
            if (item != null) {
                list.add(new PlatformConfig(item));
            }
        }
        return list;
    }

    public String getBlockId() { return blockId; }
    /**
     * The getters return the live lists, so sorting one reorders this block.
     */
    public List<PlatformConfig> getPriorPlatforms() { return priorPlatforms; }
    public List<PlatformConfig> getGeneralPlatforms() { return generalPlatforms; }
    public List<PlatformConfig> getNormalPlatforms() { return normalPlatforms; }
    public List<PlatformConfig> getPlatforms() { return platforms; }
    public List<PlatformConfig> getBackupPlatforms() { return backupPlatforms; }
}
