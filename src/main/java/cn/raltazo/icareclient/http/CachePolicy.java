/*
 * Selects how ApiRequester.get combines cached responses with network requests; each handler
 * carries one value.
 */
package cn.raltazo.icareclient.http;

/**
 * 缓存策略 POLICY_NOCACHE：不缓存 POLICY_CACHE_ONLY：只取缓存 POLICY_CACHE_AndRefresh：取缓存和加载数据
 * POLICY_ON_NET_ERROR:找不到网络时才启用缓存
 * POLICY_BEFORE_AND_AFTER_NET:请求网络前先启用缓存
 */
public enum CachePolicy {
    POLICY_NOCACHE, POLICY_CACHE_ONLY, POLICY_CACHE_AndRefresh, POLICY_ON_NET_ERROR, POLICY_BEFORE_AND_AFTER_NET
}
