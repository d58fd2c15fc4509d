/*
 * Joins an id, a source key and a block id with colons. Example: ("p", " s ", null) gives "p:s:-",
 * and a blank first id gives "".
 */
package com.meizu.comm.core;

public final class KeyBuilder {

    public static String buildKey(String appId, String sourceKey, String thirdBlockId) {
        String key = "";
        if (!StringUtils.isBlank(appId)) {
            key = appId + ":"
                + (StringUtils.isBlank(sourceKey) ? "-" : sourceKey.trim()) + ":"
                + (StringUtils.isBlank(thirdBlockId) ? "-" : thirdBlockId.trim());
        }
        return key;
    }

}
