/*
 * Wraps Volley request types in static helpers that report progress to an ISupportVolley callback
 * keyed by a task name. Each helper calls requestStarted synchronously and then builds a request.
 * Its success listener passes the body as a String to requestCompleted, and its error listener
 * passes the VolleyError to requestEndedWithError. The helper then adds the request to the
 * caller's queue. The callback object is the only state the helpers share, and the task name lets
 * one callback tell its requests apart.
 */
package com.talbetra.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.talbetra.util.ChangeUtil;
import com.talbetra.util.ISupportVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequest {
	

	/**
	 * json格式被提交
	 * 
	 * @param task_name
	 *            提交请求的处理类型
	 * @param mQueue
	 * @param url
	 * @param params
	 */
	public static void JSONRequestPost(final String task_name,
			RequestQueue mQueue, String url, JSONObject params,
			final ISupportVolley iSupportVolley) {
		iSupportVolley.requestStarted(task_name);
		// 构建请求实例req,并传递url、params、Listener、ErrorListener
		JsonObjectRequest req = new JsonObjectRequest(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The parsed object is turned back into text, so every helper here
						// delivers a String to requestCompleted.
						String data = response.toString();
						iSupportVolley.requestCompleted(task_name, data);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error.toString());
						iSupportVolley.requestEndedWithError(task_name, error);
					}

				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				// A new policy object is built on each call, giving a 10 s timeout with the
				// library's default retry count and backoff.
				RetryPolicy retryPolicy = new DefaultRetryPolicy(10000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		// Adding to the queue starts the request asynchronously, so the method returns before any
		// listener runs.
		mQueue.add(req);
	}
	
	
	/**
	 * Posts params as form fields rather than JSON, passes the raw response text through
	 * unchanged, and uses a 20 s timeout.
	 */
	public static void StringRequestPost(final String task_name, RequestQueue mQueue,
			String url, final JSONObject params,
			final ISupportVolley iSupportVolley) {
		iSupportVolley.requestStarted(task_name);
		// 构建解析类型为String类型的实例req,并传递url、params、Listener、ErrorListener
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String data = response;
						iSupportVolley.requestCompleted(task_name, data);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error.toString());
						iSupportVolley.requestEndedWithError(task_name, error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley form-encodes the map returned here as the POST body, and ChangeUtil
				// converts the JSON params into that string map.
				Map<String, String> requestBody = ChangeUtil.parseJSON2Map(params);
				return requestBody;
			}

			@Override
			public RetryPolicy getRetryPolicy() {
				RetryPolicy retryPolicy = new DefaultRetryPolicy(20000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(req);
	}

	/**
	 * json格式被接受
	 * 
	 * @param mQueue
	 * @param url
	 */
	public static void JSONRequestGet(final String task_name,
			RequestQueue mQueue, String url,
			final ISupportVolley iSupportVolley) {
		iSupportVolley.requestStarted(task_name);
		// 构建GET请求实例req,并传递url、Listener、ErrorListener
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String data = response.toString();
						iSupportVolley.requestCompleted(task_name, data);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error.toString());
						iSupportVolley.requestEndedWithError(task_name, error);
					}

				}) {
			@Override
			public RetryPolicy getRetryPolicy() {
				RetryPolicy retryPolicy = new DefaultRetryPolicy(20000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				return retryPolicy;
			}
		};
		mQueue.add(req);
	}
	
	
	public static RequestQueue mSingleQueue = null;
	
	/**
	 *局部文本和文件数据提交，
	 * @param task_name
	 * @param mQueue
	 * @param url
	 * @param params
	 * @param files
	 * @param iSupportVolley
	 */
	public static void StringUpdateRequestPost(final String task_name,final RequestQueue mQueue,
			final String url, final HashMap<String, String> params,final HashMap<String, ?> files,
			final ISupportVolley<String> iSupportVolley) {
		
		// A null url skips everything, including requestStarted, so the callback hears nothing
		// about this task.
		if (url!=null) {
			iSupportVolley.requestStarted(task_name);
			MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
					Request.Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The callback runs before the log line, so an exception thrown in
							// requestCompleted skips the log.
							iSupportVolley.requestCompleted(task_name, response);
							Log.d("Response", response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							iSupportVolley.requestEndedWithError(task_name, error);
							Log.d("Error.Response", "--------------");
						}
					}) {
				// These two overrides hand the caller's params and files maps to
				// MultiPartStringRequest.
				@Override
				public HashMap<String, String> getStringUploads() {
					return params;
				}

				@Override
				public Map<String, ?> getFileUploads() {
					return files;
				}
			};
			mQueue.add(multiPartRequest);
		}
    }
	/**
	 *局部文本和文件数据提交，
	 * @param task_name
	 * @param mQueue
	 * @param url
	 * @param files
	 * @param iSupportVolley
	 */
	public static void StringUpdateRequestPost(final String task_name,final RequestQueue mQueue,
			final String url,final HashMap<String, ?> files,
			final ISupportVolley<String> iSupportVolley) {
		
		// Follows the same null-url rule as the overload above, but no text-field map is passed
		// here.
		if (url!=null) {
			iSupportVolley.requestStarted(task_name);
			
			MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
					Request.Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							iSupportVolley.requestCompleted(task_name, response);
							Log.d("Response", response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							iSupportVolley.requestEndedWithError(task_name, error);
							Log.d("Error.Response", "--------------");
						}
					}) {
				// Only getFileUploads is overridden, so the text parts are whatever
				// MultiPartStringRequest's own getStringUploads returns.
				@Override
				public Map<String, ?> getFileUploads() {
					return files;
				}
			};
			mQueue.add(multiPartRequest);
		}
		
	}

	
}
