/*
 * Issues GET requests with an added "os" parameter, first consulting a LiteOrm cache table keyed
 * by a hash of the full query URL when the handler's policy allows it. A cache hit is delivered
 * through handler.onDo before any network work; only a cache-only policy with a delivered hit
 * stops there. With network available the request goes to AsyncHttp.get, otherwise onNoNet may
 * replay the cache and onFail() follows. The static cachePolicy is overwritten by every get call
 * and read by onNoNet, so all calls share it.
 */
package cn.raltazo.icareclient.http;

import android.content.Context;

import cn.raltazo.icareclient.MyApplication;
import cn.raltazo.icareclient.util.NetworkUtils;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ApiRequester {
	/** 缓存策略 **/
	public static CachePolicy cachePolicy = CachePolicy.POLICY_NOCACHE;
	/** 公共参数 **/
	public static RequestParams getBaseParams(RequestParams params){
		params.put("os", "android");
		return params;
	}
	
	private static String buildUrl(String url,RequestParams params){
		return AsyncHttp.client.getUrlWithQueryString(false, url, params);
	}
	/**
	 * 发出get请求
	 */
	public static RequestHandle get(Context context,final String url,RequestParams params,final JsonHttpHandler handler){
		// onNoNet reads this shared static field, not the handler, so it must be set here before
		// that call.
		cachePolicy = handler.getCachePolicy();
		params = getBaseParams(params);
		String fullUrl = new String();
		Boolean hasUsedCache = false;
		//判断是否有缓存
		if((cachePolicy == CachePolicy.POLICY_CACHE_ONLY) || (cachePolicy == CachePolicy.POLICY_CACHE_AndRefresh) || (cachePolicy == CachePolicy.POLICY_BEFORE_AND_AFTER_NET)){
			fullUrl = buildUrl(url,params);//拼接带参数的完整url
			QueryBuilder builder = QueryBuilder.create(Cache.class).whereEquals("_key", buildKey(fullUrl));
			List<Cache> cache = MyApplication.liteOrmDb.query(builder);
			if (cache != null && cache.size()>0) {
				Response response = new Response(cache.get(0).result);
				response.isCache(true);
				try {
					System.out.println("使用缓存");
					handler.onDo(response);
					hasUsedCache = true;
				} catch (Exception e) {
				}
				if (cachePolicy == CachePolicy.POLICY_CACHE_ONLY && hasUsedCache) {
					// Cache-only with a used hit never reaches the network and returns no handle; a
					// miss, or a hit whose onDo threw, still falls through to the request.
					return null;
				}
			}
		}
		// Tells the handler whether a cached result was already delivered, before any network
		// outcome arrives.
		handler.setCacheOk(hasUsedCache);
		boolean isNetWorkAvailable = NetworkUtils.isNetworkAvailable();
		if (isNetWorkAvailable) {
			return AsyncHttp.get(context,url,params,handler);
		}else{
			fullUrl = buildUrl(url,params);//拼接带参数的完整url
			// On this path a cached replay, if any, delivers onDo and onFinish, and onFail() is
			// still called right after.
			onNoNet(handler,hasUsedCache,fullUrl);
			handler.onFail();
		}
		return null;
	}
	/** 当没有网络时**/
	private static void onNoNet(JsonHttpHandler handler , final Boolean hasUsedCache,final String fullUrl){
		if (cachePolicy == CachePolicy.POLICY_ON_NET_ERROR) {
			try {
				QueryBuilder builder = QueryBuilder.create(Cache.class).whereEquals("_key", buildKey(fullUrl));
				// get(0) throws on an empty result; the surrounding catch absorbs it, so a cache
				// miss here does nothing.
				Cache cache = (Cache) MyApplication.liteOrmDb.query(builder).get(0);
				if (cache != null) {
					Response response = new Response(cache.result);
					response.isCache(true);
					handler.onDo(response);
					handler.onFinish();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Hashes the full URL into the cache key; if hashing throws, the unhashed URL is returned and
	 * used as the key instead.
	 */
	private static String buildKey(String key) {
		try {
			key = MD5.encryptMD5(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}
}
