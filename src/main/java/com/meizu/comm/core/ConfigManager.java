/*
 * Keeps each ad type's network config in an in-memory SparseArray and a per-type disk cache, and
 * answers loadConfig from memory first, then optionally from disk, then from the network. A cache
 * hit answers the caller at once, and for every type except 1 that ends the call. For type 1 a
 * background network refresh still runs, and its result is saved but not reported. Successful and
 * error-coded server replies go through saveConfig, which rewrites the disk entry for 600 seconds
 * and updates memory only when the caller was still waiting. Server codes 210 and 3003 are
 * remembered per type in stateCodes, so later loads fail at once in isBlocked until removeConfig
 * clears them.
 */
package com.meizu.comm.core;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * ConfigManager
 * <p>
 * 各类广告配置管理器类
 */
public final class ConfigManager {

    /**
     * In-memory configs keyed by ad type; saveConfig stores whatever it is given, so an entry can
     * be null after an error reply, and getConfig then returns null just as for a missing key.
     */
    private SparseArray<NetworkResponse.NetworkConfig> configCache;
    /**
     * Last block code per ad type, only ever 210 or 3003 when set; SparseIntArray.get returns 0
     * for absent keys, which isBlocked treats as not blocked.
     */
    private SparseIntArray stateCodes;

    private ConfigManager() {
        configCache = new SparseArray<>();
        stateCodes = new SparseIntArray();
    }

    /**
     * The JVM initializes this holder, and so builds the single instance, on the first getInstance
     * call; class-init locking makes that creation happen once even across threads.
     */
    static final class InstanceHolder {
        static final ConfigManager instance = new ConfigManager();
    }

    /**
     * 获取广告配置管理器的实例对象，该获取方法默认触发了类加载机制，因此实现单例的同时也达到了延迟加载的目的。
     *
     * @return 返回广告配置管理器的实例对象
     */
    public static ConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取指定广告类型的管理器内存中保存的配置信息
     *
     * @param adType 广告类型
     * @return 返回该广告类型在管理器内存中保存的广告配置信息
     */
    public NetworkResponse.NetworkConfig getConfig(int adType) {
        // Returns null when the type was never cached or was removed; loadConfig additionally
        // treats an entry with a null or empty ad list as a miss.
        return configCache.get(adType);
    }

    /**
     * 使用本地缓存数据封装为{@link AdConfig}并尝试发送到回调
     *
     * @param adType       广告类型
     * @param callback     加载广告配置数据的回调接口
     * @param config       由本地缓存封装的广告配置
     * @return 始终返回true
     */
    private boolean applyLocalConfig(int adType, ConfigCallback<AdConfig> callback,
                                     AdConfig config) {
        DebugLog.debug("NovaAds-ConfigManager", "[type=" + adType + "] Local config is effective, " +
                "complete loading config.");

        DebugLog.debug("NovaAds-ConfigManager", "[type=" + adType + "] ===> " + config.toString());
        if (callback != null) {
            callback.onSuccess(config);
        }
        // The constant true lets callers assign the result straight into hasCache in the same
        // statement that notifies the caller.
        return true;
    }

    /**
     * 加载指定类型广告的配置信息
     * <p>
     * 该函数会先尝试从内存中取出该类型的广告配置，如果内存中的缓存数据有效，则直接返回广告配置；
     * 否则按需读取本地缓存，最后触发{@link #requestNetworkConfig(int, String, boolean, ConfigCallback)}
     * 联网从服务器获取所需的广告配置。
     *
     * @param adType         广告类型
     * @param placementId    广告位id
     * @param fallbackToDisk 内存缓存未命中时是否读取本地缓存
     * @param callback       加载广告配置数据的回调接口
     */
    public void loadConfig(final int adType, final String placementId,
                           boolean fallbackToDisk, final ConfigCallback<AdConfig> callback) {

        //判断是否被block或输出
        if (isBlocked(adType, callback)) {
            // isBlocked has already reported the error to callback, so nothing else runs.
            return;
        }

        // Records whether the caller has already been answered from a cache; it decides whether
        // disk is consulted and whether the network result is delivered or only stored.
        boolean hasCache = false;
        //进行内存级别查找
        NetworkResponse.NetworkConfig cacheConfig = getConfig(adType);
        // Example: with a valid memory entry, type 1 gets one callback from cache, skips disk,
        // then requests the network with notifyCaller=false; type 2 in the same state returns
        // after the callback and makes no request.
        if (cacheConfig != null && cacheConfig.getAdList() != null && cacheConfig.getAdList().size() > 0) {
            hasCache = applyLocalConfig(adType, callback, new AdConfig(
                    adType, cacheConfig));

            //除开屏广告外，命中缓存后直接返回；开屏广告继续在后台更新配置
            if (adType != 1) {
                return;
            }
        }

        //内存级查找没有命中，则进行文件级别查找
        if (!hasCache && fallbackToDisk) {
            String cacheKey = getCacheKey(adType);
            // As in memory, a disk entry with an empty ad list counts as a miss.
            cacheConfig = (NetworkResponse.NetworkConfig) AdTracker.getInstance().get(cacheKey);
            if (cacheConfig != null && cacheConfig.getAdList() != null && cacheConfig.getAdList().size() > 0) {
                // Promotes the disk hit into memory so the next loadConfig for this type is
                // answered without touching disk.
                configCache.put(adType, cacheConfig);
                hasCache = applyLocalConfig(adType, callback, new AdConfig(adType, cacheConfig));

                //除开屏广告外，命中缓存后直接返回；开屏广告继续在后台更新配置
                if (adType != 1) {
                    return;
                }
            }
        }

        //联网加载配置数据；已命中缓存时仅在后台更新，不再回调
        requestNetworkConfig(adType, placementId, !hasCache, callback);
    }

    /**
     * 判断Block状态并进行输出
     *
     * @param adType       广告类型
     * @param callback     加载广告配置数据的回调接口
     * @return 返回指定的广告类型配置是否被Blocked
     */
    private boolean isBlocked(int adType, ConfigCallback callback) {
        boolean isBlock = false;
        // Recreates the map if it is null so the lookup below cannot throw.
        if (stateCodes == null) {
            stateCodes = new SparseIntArray();
        }

        int stateCode = stateCodes.get(adType);

        // Code 210 maps to caller error 5005 and 3003 to 5006, the same pairs requestNetworkConfig
        // reports when the server first sends those codes.
        if (stateCode == 210) {
            isBlock = true;
            if (callback != null) {
                callback.onError(5005,
                        "App state is closed.");
            }
        } else if (stateCode == 3003) {
            isBlock = true;
            if (callback != null) {
                callback.onError(5006,
                        "Block state is closed.");
            }
        }

        return isBlock;
    }


    /**
     * 进行网络加载并请求广告配置数据的方法
     *
     * @param adType       广告类型
     * @param notifyCaller 是否需要通过回调返回结果（缓存未命中时为true）
     * @param placementId  广告位id
     * @param callback     加载加载广告配置数据的回调接口
     */
    private void requestNetworkConfig(final int adType, final String placementId,
                                      final boolean notifyCaller, final ConfigCallback<AdConfig> callback) {

        // Stage "01" is reported before every request, whether or not the caller will hear the
        // result; "02" follows only a code-100 reply that carries a config.
        reportStage(adType, "01");

        ConfigRequester.getInstance().requestConfig(AdSession.appId, adType,
                placementId, new ConfigCallback<NetworkResponse>() {
                    @Override
                    public void onSuccess(NetworkResponse networkResp) {

                        // Only code 100 with a non-null config counts as success; code 100 with a
                        // null config reports 500201 and leaves both caches untouched.
                        if (networkResp.getCode() == 100) {
                            if (networkResp.getConfig() != null) {
                                reportStage(adType, "02");

                                DebugLog.info("NovaAds-ConfigManager", "[type=" + adType +
                                        "] Load network AD config successfully.");
                                // The caller is answered before saveConfig runs, so a callback
                                // that reads getConfig synchronously still sees the previous
                                // memory entry.
                                if (notifyCaller && callback != null) {
                                    callback.onSuccess(new AdConfig(adType, networkResp.getConfig()));
                                }
                                // notifyCaller doubles as updateMemoryCache: a background refresh
                                // after a cache hit writes only to disk and leaves in place the
                                // memory entry that answered the caller.
                                saveConfig(networkResp.getConfig(), adType, notifyCaller);
                            } else {
                                DebugLog.error("NovaAds-ConfigManager", "[type=" + adType +
                                        "] Data returned from server is empty.");

                                if (notifyCaller && callback != null) {
                                    callback.onError(500201,
                                            "Data returned from server is empty.");
                                }
                            }
                        } else {
                            // Block codes are stored even during a background refresh, so the next
                            // loadConfig for this type is rejected by isBlocked whatever the
                            // caches hold.
                            if (networkResp.getCode() == 210 ||
                                    networkResp.getCode() == 3003) {
                                //event state and block state
                                stateCodes.put(adType, networkResp.getCode());
                            }
                            // Any non-100 code replaces the disk entry with null, and also the
                            // memory entry when the caller was waiting, so a later memory lookup
                            // for this type misses.
                            saveConfig(null, adType, notifyCaller);
                            DebugLog.error("NovaAds-ConfigManager", "[type=" + adType +
                                    "] Data from server error., error code is " + networkResp.getCode() +
                                    ", error message is " + networkResp.getMessage());

                            if (notifyCaller) {
                                if (networkResp.getCode() == 210) {

                                    if (callback != null) {
                                        callback.onError(
                                                5005,
                                                "App state is closed.");
                                    }

                                } else if (networkResp.getCode() == 3003) {

                                    if (callback != null) {
                                        callback.onError(
                                                5006,
                                                "Block state is closed.");
                                    }
                                } else if (callback != null) {
                                    callback.onError(500101,
                                            "Data from server error.");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Transport failures during a background refresh are dropped; nothing is
                        // saved, so the existing caches stay as they were.
                        if (!notifyCaller) {
                            return;
                        }
                        if (callback != null) {
                            callback.onError(errorCode, errorMessage);
                        }
                    }
                });
    }

    /**
     * 保存网络请求得到的广告配置信息到本地缓存，并按需更新内存缓存
     *
     * @param config         指定广告类型的广告配置
     * @param adType         广告类型
     * @param updateMemoryCache 是否同时更新内存缓存
     */
    private void saveConfig(NetworkResponse.NetworkConfig config, int adType,
                            boolean updateMemoryCache) {
        if (updateMemoryCache) {
            configCache.put(adType, config);
        }
        DebugLog.debug("NovaAds-ConfigManager", "[type=" + adType +
                "] Save network config, updateMemoryCache=" + updateMemoryCache +
                ", saveTime=600s.");
        String cacheKey = getCacheKey(adType);
        // Passes 600 as the lifetime, matching the saveTime=600s in the log line above.
        AdTracker.getInstance().put(cacheKey, config, 600);
    }

    /**
     * 获取指定广告类型配置的缓存key
     */
    private String getCacheKey(int adType) {
        String cacheKey;
        // Types 1 to 6 each get their own key; every other type shares "default_config", so
        // configs of unknown types overwrite one another on disk.
        switch (adType) {
            case 1:
                cacheKey = "__aggregation_splash_ad_config__";
                break;
            case 2:
                cacheKey = "__aggregation_insert_ad_config__";
                break;
            case 3:
                cacheKey = "__aggregation_video_ad_config__";
                break;
            case 4:
                cacheKey = "__aggregation_native_ad_config__";
                break;
            case 5:
                cacheKey = "__aggregation_banner_ad_config__";
                break;
            case 6:
                cacheKey = "__aggregation_express_native_ad_config__";
                break;
            default:
                cacheKey = "default_config";
        }
        return cacheKey;
    }

    /**
     * 上报配置加载阶段
     *
     * @param adType 广告类型
     * @param stage  上报阶段
     */
    private void reportStage(int adType, String stage) {
        EventReporter.ReportBuilder builder = new EventReporter.ReportBuilder()
                .setAdType(adType)
                .setStage(stage);
        EventReporter.getInstance().report(builder);
    }

    /**
     * 清除指定广告类型的配置，包括在内存的缓存数据，block状态数据，但不进行上报
     *
     * @param adType 广告类型
     */
    public void removeConfig(int adType) {
        if (configCache != null) {
            // indexOfKey returns a negative value for an absent key, so removing an unknown type
            // does nothing; the disk entry is not touched, so a later loadConfig with
            // fallbackToDisk can still find it.
            int idx = configCache.indexOfKey(adType);
            if (idx >= 0) {
                configCache.removeAt(idx);
            }
        }
        if (stateCodes != null) {
            int idx = stateCodes.indexOfKey(adType);
            if (idx >= 0) {
                stateCodes.removeAt(idx);
            }
        }
    }
}
