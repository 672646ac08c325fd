/*
 * Builds Volley string requests to Constant.HOST plus a path and adds them to MyVolley's shared
 * queue. getDataFromService and getDataGetFromService pick a helper by API level. The POST helpers
 * send params as a form body through getParams. The GET helpers put params in the URL query with
 * withParams and add Accept-Language, Charset and Basic Authorization headers, the last built from
 * Constant.KEY. Every request uses a 5000 ms timeout with one retry, and MyStringRequest decodes
 * every reply as UTF-8. The overloads without an error listener pass null for it.
 */
package passenger.dadiba.xiamen.net;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import passenger.dadiba.xiamen.api.Constant;

public class VolleyUtil {
	/**
	 * Created lazily by getDefaultVolleyUtil; the class keeps no other state.
	 */
	public static VolleyUtil mVolleyUtil;

	// 构造方法私有
	private VolleyUtil() {
	}

	public static VolleyUtil getDefaultVolleyUtil() {
		if (mVolleyUtil == null) {
			mVolleyUtil = new VolleyUtil();
		}
		return mVolleyUtil;
	}

	/**
	 * Passes a null error listener, so a failed request reports nothing to the caller.
	 */
	public void getDataFromService(String strUrl, Listener<String> listener,
								   final Map<String, String> params) {
		getDataFromService(strUrl, listener, null, params);
	}

	public void getDataFromService(String strUrl, Listener<String> listener,
								   ErrorListener errorListener, final Map<String, String> params) {
		// Routed by API level: level 10 and below uses the URL-only helper, and later levels use
		// httpPost; both send a POST.
		if (Build.VERSION.SDK_INT <= 10) {
			//  Android 2.3.3
			httpDefaultPost(strUrl, listener, errorListener, params);
		} else {
			//  Android 4.0 
			httpPost(strUrl, listener, errorListener, params);
		}
	}

	/**
	 * Like the three-argument getDataFromService, passes a null error listener.
	 */
	public void getDataGetFromService(String strUrl, Listener<String> listener,
									  final Map<String, String> params) {
		getDataGetFromService(strUrl, listener, null, params);
	}

	/**
	 * Both branches send a GET: httpDefaultGet relies on StringRequest's default method, and
	 * httpGet names the method.
	 */
	public void getDataGetFromService(String strUrl, Listener<String> listener,
									  ErrorListener errorListener, final Map<String, String> params) {
		if (Build.VERSION.SDK_INT <= 10) {
			//  Android 2.3.3
			httpDefaultGet(strUrl, listener, errorListener, params);
		} else {
			//  Android 4.0 
			Log.d("GetFromService_strUrl", "" + strUrl);
			httpGet(strUrl, listener, errorListener, params);
		}
	}

	/**
	 * Volley sends getParams only in the body of a POST or PUT, so a GET carries its params in the
	 * URL's query.
	 */
	static String withParams(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder query = new StringBuilder(url);
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// The first pair gets '?' unless the URL already has one, and later pairs get '&'.
				// For example, "h/a?x=1" with {k="a b"} gives "h/a?x=1&k=a+b", since URLEncoder
				// turns a space into '+'. Pairs follow the map's iteration order.
				query.append(query.indexOf("?") < 0 ? '?' : '&')
						.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice.
			e.printStackTrace();
		}
		return query.toString();
	}

	/**
	 * Decodes every reply as UTF-8, instead of StringRequest's default, which takes the charset
	 * from the Content-Type header.
	 */
	public class MyStringRequest extends StringRequest {

		public MyStringRequest(int method, String url,
							   Listener<String> listener, ErrorListener errorListener) {
			super(method, url, listener, errorListener);
		}

		public MyStringRequest(String url, Listener<String> listener,
							   ErrorListener errorListener) {
			super(url, listener, errorListener);
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String jsonstr = null;
			try {
				jsonstr = new String(response.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The cache headers are parsed so that Volley's cache follows the server's caching
			// headers for this reply; if decoding failed, a null string is delivered as a success.
			return Response.success(jsonstr,
					HttpHeaderParser.parseCacheHeaders(response));
		}

	}

	/**
	 * post typed POST
	 */
	public void httpPost01(String strUrl, Listener<String> listener,
			final Map<String, String> params) {
		// 请求得到String类型返回 StringRequest
		MyStringRequest stringRequest = new MyStringRequest(Request.Method.POST,
				Constant.HOST + strUrl, listener, null) {
			// Volley form-encodes this map into the POST body; a null or empty map sends no body.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		// 5000 ms first timeout, one retry and a backoff of 1.0, so the retry's timeout grows by
		// 5000 × 1.0 to 10000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// 加入消息队列
		MyVolley.getRequestQueue().add(stringRequest);
	}

	/**
	 * 指定Request.Method.POST：StringRequest的默认方法是GET，不带表单参数
	 */
	public void httpDefaultPost01(String strUrl, Listener<String> listener,
			final Map<String, String> params) {
		// StringRequest's default method is GET, which carries no body, so the POST is named.
		StringRequest stringRequest = new MyStringRequest(Request.Method.POST, Constant.HOST + strUrl,
				listener, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// 加入消息队列
		MyVolley.getRequestQueue().add(stringRequest);
	}

	/**
	 * post typed POST
	 */
	public void httpPost(String strUrl, Listener<String> listener,
						 ErrorListener errorListener, final Map<String, String> params) {
		// 请求得到String类型返回 StringRequest
		RequestQueue rq = MyVolley.getRequestQueue();
		// Logs the full URL at error level on every call.
		Log.e("httpPost",Constant.HOST + strUrl);
		// A failed request reaches the caller's error listener; with none, only the success
		// listener ever runs.
		rq.add(new MyStringRequest(Request.Method.POST, Constant.HOST + strUrl,
				listener, errorListener) {
			// Returns the caller's map itself as the form body.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		}.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f)));
	}

	/**
	 * 指定Request.Method.POST：StringRequest的默认方法是GET，不带表单参数
	 */
	public void httpDefaultPost(String strUrl, Listener<String> listener,
			ErrorListener errorListener, final Map<String, String> params) {
		// Builds the same request as httpPost, in two steps.
		StringRequest stringRequest = new MyStringRequest(Request.Method.POST, Constant.HOST + strUrl,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// 加入消息队列
		MyVolley.getRequestQueue().add(stringRequest);
	}

	/**
	 * get
	 */
	public void httpDefaultGet(String strUrl, Listener<String> listener,
							   ErrorListener errorListener, final Map<String, String> params) {
		// 请求得到String类型返回 StringRequest
		RequestQueue rq = MyVolley.getRequestQueue();
		Log.e("httpDefaultGet",Constant.HOST + strUrl);
		// The method is StringRequest's default, GET, with the Authorization header added.
		rq.add(new MyStringRequest(withParams(Constant.HOST + strUrl, params), listener, errorListener) {
			// Volley does not send getParams for a GET; the values reach the server only through
			// the query that withParams built.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Basic auth built from Constant.KEY, without line breaks (Base64.NO_WRAP).
				HashMap<String,String> header = new HashMap<String,String>();
				String auth = Constant.KEY;
				// The header map is rebuilt, and the key re-encoded, each time Volley asks for the
				// headers.
				String encode = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
				header.put("Accept-Language","zh-cn");
				header.put("Authorization", "Basic " + encode);
				header.put("Charset", "UTF-8");
				return header;
			}
		}.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f)));
	}

	/**
	 * get typed GET
	 */
	public void httpGet(String strUrl, Listener<String> listener,
			ErrorListener errorListener, final Map<String, String> params) {
		// 请求得到String类型返回 StringRequest
		RequestQueue rq = MyVolley.getRequestQueue();
		// Volley does not append getParams to a GET URL, so withParams puts them in its query.
		StringRequest strRequest = new MyStringRequest(Request.Method.GET,
				withParams(Constant.HOST + strUrl, params), listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String,String> header = new HashMap<String,String>();
				String auth = Constant.KEY;
				auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
				header.put("Accept-Language","zh-cn");
				header.put("Authorization", "Basic " + auth);
				header.put("Charset", "UTF-8");
				return header;
			}
		};
		strRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		rq.add(strRequest);
	}

	/**
	 * Builds the same request as httpGet, with the same URL, query, headers and retry policy.
	 */
	public void httpGetAd(String strUrl, Listener<String> listener,
						  ErrorListener errorListener, final Map<String, String> params) {
		// 请求得到String类型返回 StringRequest
		RequestQueue rq = MyVolley.getRequestQueue();
		StringRequest strRequest = new MyStringRequest(Request.Method.GET,
				withParams(Constant.HOST + strUrl, params), listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String,String> header = new HashMap<String,String>();
				String auth = Constant.KEY;
				auth = Base64.encodeToString(auth.getBytes(),Base64.NO_WRAP);
				header.put("Accept-Language","zh-cn");
				header.put("Authorization", "Basic " + auth);
				header.put("Charset", "UTF-8");
				return header;
			}
		};
		// Same 5000 ms, one-retry policy as the other helpers.
		strRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1, 1.0f));
		// The reply or error reaches the given listener; with a null errorListener, a failure is
		// not reported.
		rq.add(strRequest);
	}
}
