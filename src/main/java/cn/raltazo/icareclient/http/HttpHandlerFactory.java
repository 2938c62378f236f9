/*
 * Builds JsonHttpHandler instances that run the base handler's logic and then forward each
 * callback to a caller-supplied AbsHttpHandlerMethod. The overload with an explicit policy also
 * forwards progress and toasts failure info; the other fixes the policy to POLICY_ON_NET_ERROR and
 * forwards failures without a toast.
 */
package cn.raltazo.icareclient.http;

import android.content.Context;

import cn.raltazo.icareclient.util.ToastHelper;

public class HttpHandlerFactory {
	CachePolicy cachePolicy;
	

	
	
    /**使用指定的缓存策略**/
	@SuppressWarnings("deprecation")
	public static JsonHttpHandler newInstance(final Context context ,CachePolicy cachePolicy,final AbsHttpHandlerMethod absHttpHandlerMethod) { 
		JsonHttpHandler jsonHttpHandler = new JsonHttpHandler(context) {
			@Override
			public void onDo(Response response) {
				// super runs first so the base handler processes the response before the caller's
				// callback sees it.
				super.onDo(response);
				absHttpHandlerMethod.ondo(response);			
			}
			
			@Override
			public void onFail(Response response) {
				super.onFail(response);
				// STATUS_QUIET fails quietly; every other failure shows the response info as a
				// toast.
				if(response.getStatus()!=JsonHttpHandler.STATUS_QUIET) {
					ToastHelper.showToast(response.info, context);
				}
				absHttpHandlerMethod.onfail(response);
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				absHttpHandlerMethod.onProgress(bytesWritten, totalSize);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				absHttpHandlerMethod.onFinish();
			}
		};
		
		// ApiRequester.get later copies this policy into its shared static field.
		jsonHttpHandler.setCachePolicy(cachePolicy);

		return jsonHttpHandler;
    } 
    /**启用缓存，且意义为网络无法连接时启动缓存**/
	public static JsonHttpHandler newInstance(final Context context,final AbsHttpHandlerMethod absHttpHandlerMethod) { 
		JsonHttpHandler jsonHttpHandler = new JsonHttpHandler(context) {
			@Override
			public void onDo(Response response) {
				super.onDo(response);
				absHttpHandlerMethod.ondo(response);			
			}
			
			@Override
			public void onFail(Response response) {
				// Unlike the three-argument overload, failures here show no toast, and progress is
				// not forwarded at all.
				super.onFail(response);
				absHttpHandlerMethod.onfail(response);
			}
	
			
			@Override
			public void onFinish() {
				super.onFinish();
				absHttpHandlerMethod.onFinish();
			}

		};
		
		jsonHttpHandler.setCachePolicy(CachePolicy.POLICY_ON_NET_ERROR);

		return jsonHttpHandler;
    } 
	/**
	 * Adapter with one required callback; onfail, onProgress and onFinish are empty, so callers
	 * override only what they need.
	 */
	public static abstract class AbsHttpHandlerMethod {
		public abstract void ondo(Response response); 

		public void onfail(Response response) {
		}

		public void onProgress(int bytesWritten, int totalSize) {
		}

		public void onFinish() {
		}
	}

}
