package com.meizu.comm.core;

/**
 * ConfigCallback
 * <p>
 * 广告配置加载结果的回调接口
 */
public interface ConfigCallback<T> {

    /**
     * 获取配置信息成功
     *
     * @param result 加载结果
     */
    void onSuccess(T result);

    /**
     * 获取配置信息失败
     *
     * @param errorCode    配置加载错误码
     * @param errorMessage 配置加载错误信息
     */
    void onError(int errorCode, String errorMessage);
}
