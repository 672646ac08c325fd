/*
 * Sends text and JSON requests through MyVolley's shared queue, most of them to Constant.HOST +
 * tag, and hands the reply to the caller as a String or, for httpPostForBestPay, a JSONObject.
 * Callers either call a sender directly or go through getDataPostFromService and
 * getDataGetFromService, which pick a sender by Build.VERSION.SDK_INT. The string senders build
 * anonymous MyStringRequest subclasses that supply the body from getParams or getBody, add a Basic
 * Authorization header from Constant.KEY where they override getHeaders, and read every reply as
 * UTF-8. Timeouts come from timeOut, except for the two byte-array senders, which allow 300000 ms.
 * getDefaultVolleyUtil keeps one instance in the static mVolleyUtil.
 */
package passenger.dadiba.xiamen.net;

import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import passenger.dadiba.xiamen.api.Constant;

public class VolleyUtil3 {
    /**
     * The single instance from getDefaultVolleyUtil; it is null until the first call.
     */
    public static VolleyUtil3 mVolleyUtil;
    /**
     * First-attempt timeout in milliseconds for every request except httpPost and httpImagePost.
     * With DefaultRetryPolicy's one retry and multiplier 1.0f, the retry gets 15000 + 15000 =
     * 30000 ms, so a silent server is reported after about 45 s.
     */
    private int timeOut = 15000;

    /**
     * Lazy: the first call creates the instance, and later calls return the same one.
     */
    public static VolleyUtil3 getDefaultVolleyUtil() {
        if (mVolleyUtil == null) {
            mVolleyUtil = new VolleyUtil3();
        }
        return mVolleyUtil;
    }

    private VolleyUtil3() {
    }

    public void httpGet(String tag, final Response.Listener<String> successListener,
                        Response.ErrorListener errorListener, final Map<String, String> params) {
        // This is the same shared queue that cancelNet searches by tag.
        RequestQueue mQueue = MyVolley.getRequestQueue();
        //tag使用以后Volley框架中使用RequestQueue队列取消请求
        StringRequest stringRequest = new MyStringRequest(Request.Method.GET,
                VolleyUtil.withParams(Constant.HOST + tag, params), successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The Basic credential is Constant.KEY's bytes in Base64. NO_WRAP keeps it on one
                // line, because the DEFAULT flag appends a newline, and a line break inside a
                // header value would split the header.
                String base64eString = android.util.Base64.encodeToString(Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }

            // Repeats MyStringRequest's UTF-8 decoding, so a charset named in Content-Type, for
            // example charset=GBK, is ignored and the bytes are still read as UTF-8.
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String data = null;
                try {
                    data = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
        // The tag is the path string, so cancelNet(tag) cancels every pending request created with
        // that same tag, not only this one.
        stringRequest.setTag(tag);
        mQueue.add(stringRequest);
    }


    /**
     * This sends a POST with params serialized as a JSON object body. The url is used
     * exactly as given, with no Constant.HOST prefix.
     */
    public void httpPostForBestPay(String url, final Response.Listener<JSONObject> successListener,
                                   Response.ErrorListener errorListener, final Map<String, String> params) {
        // Each map entry becomes a string member: {a=1} turns into {"a":"1"}.
        JSONObject jsonObject = new JSONObject(params);
        RequestQueue mQueue = MyVolley.getRequestQueue();
        // JsonObjectRequest writes the object's text as the UTF-8 body with Content-Type
        // application/json and parses the reply into a JSONObject; a reply that is not a JSON
        // object reaches errorListener as a ParseError.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, successListener, errorListener) {
            // Only these two headers are added; no Authorization header is sent to this url.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Language", "zh-cn");
                headers.put("Charset", "UTF-8");
                return headers;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
        jsonRequest.setTag(url);
        mQueue.add(jsonRequest);
    }

    /**
     * Builds the same GET as httpGet, with the same headers and timeout, but sets no tag, so
     * cancelNet cannot cancel it.
     */
    public void httpGetAd(String tag, final Response.Listener<String> successListener,
                          Response.ErrorListener errorListener, final Map<String, String> params) {
        Log.e("httpGet", Constant.HOST + tag);
        RequestQueue mQueue = MyVolley.getRequestQueue();
        StringRequest stringRequest = new MyStringRequest(Request.Method.GET,
                VolleyUtil.withParams(Constant.HOST + tag, params), successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String base64eString = android.util.Base64.encodeToString(Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String data = null;
                try {
                    data = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    public void getDataPostFromService(String tag,
                                       Response.Listener<String> successListener, Map<String, String> params,
                                       Response.ErrorListener erListener) {
        // Parameter order here is (tag, listener, params, errorListener), with the last two
        // swapped relative to getDataGetFromService. API 10 and below go to httpDefaultPost, which
        // adds the Basic Authorization header; later levels go to httpPost01, which sends none, so
        // whether the header is sent depends on the device's API level.
        if (Build.VERSION.SDK_INT <= 10) {
            httpDefaultPost(tag, successListener, params, erListener);
        } else {
            httpPost01(tag, successListener, params, erListener);
        }
    }

    public void getDataGetFromService(String tag,
                                      Response.Listener<String> successListener,
                                      Response.ErrorListener errorListener, Map<String, String> params) {
        // API 10 and below go to httpDefaultGet, later levels to httpGet. Both send a GET with
        // the same Authorization header.
        if (Build.VERSION.SDK_INT <= 10) {
            httpDefaultGet(tag, successListener, errorListener, params);
        } else {
            httpGet(tag, successListener, errorListener, params);
        }
    }

    /**
     * This sends a POST with params form-encoded into the body, and it sends no
     * Authorization header.
     */
    public void httpPost01(String tag,
                           final Response.Listener<String> successListener,
                           final Map<String, String> params,
                           Response.ErrorListener errorListener) {
        RequestQueue mQueue = MyVolley.getRequestQueue();
        // Only getParams is overridden, so the headers are Volley's defaults and the reply goes
        // through MyStringRequest's UTF-8 parsing.
        StringRequest stringRequest = new MyStringRequest(Request.Method.POST,
                Constant.HOST + tag, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    public void httpDefaultPost01(String tag,
                                  final Response.Listener<String> successListener,
                                  final Map<String, String> params,
                                  Response.ErrorListener errorListener) {
        // Sends the same request as httpPost01.
        RequestQueue mQueue = MyVolley.getRequestQueue();
        // The URL-only constructor defaults to GET, which carries no body, so the POST is named.
        StringRequest stringRequest = new MyStringRequest(Request.Method.POST, Constant.HOST
                + tag, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * Sends the caller's bytes unchanged to Constant.HOST + tag, with the Basic Authorization
     * header and a long timeout.
     */
    public void httpPost(String tag,
                         final Response.Listener<String> successListener,
                         final byte[] params,
                         Response.ErrorListener errorListener) {
        // Logs the target URL at error level under the tag httpPost before the request is built.
        RequestQueue mQueue = MyVolley.getRequestQueue();
        Log.e("httpPost", Constant.HOST + tag);
        StringRequest stringRequest = new MyStringRequest(Request.Method.POST, Constant.HOST + tag, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String base64eString = android.util.Base64.encodeToString(Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String data = null;
                try {
                    data = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            // Overriding getBody bypasses getParams entirely. getBodyContentType is not
            // overridden, so Volley still labels the body application/x-www-form-urlencoded;
            // charset=UTF-8, and a null array sends no body.
            @Override
            public byte[] getBody() {
                return params;
            }
        };
        // The first attempt gets 300000 ms, then one retry gets 600000 ms, so up to 900000 ms (15
        // minutes) can pass before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                1,
                1.0f));
        mQueue.add(stringRequest);
    }

    public void httpImagePost(String url,
                              final Response.Listener<String> successListener,
                              final byte[] params,
                              Response.ErrorListener errorListener) {
        RequestQueue mQueue = MyVolley.getRequestQueue();
        Log.e("httpPost", Constant.HOST + url);
        // Targets url exactly as passed, without the Constant.HOST prefix; headers and body are
        // handled as in httpPost.
        StringRequest stringRequest = new MyStringRequest(Request.Method.POST, url, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String base64eString = android.util.Base64.encodeToString(Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String data = null;
                try {
                    data = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public byte[] getBody() {
                return params;
            }
        };
        // Same 300000 ms first timeout and single 600000 ms retry as httpPost.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                1,
                1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * A POST with params form-encoded into the body. It carries the Basic Authorization
     * header and decodes the body as UTF-8.
     */
    public void httpDefaultPost(String tag,
                                final Response.Listener<String> successListener,
                                final Map<String, String> params,
                                Response.ErrorListener errorListener) {
        RequestQueue mQueue = MyVolley.getRequestQueue();
        StringRequest stringRequest = new MyStringRequest(Request.Method.POST,
                Constant.HOST + tag, successListener, errorListener) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String base64eString = android.util.Base64.encodeToString(Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String data = null;
                try {
                    data = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    public void httpDefaultGet(String tag,
                               final Response.Listener<String> successListener,
                               Response.ErrorListener errorListener, final Map<String, String> params) {
        RequestQueue mQueue = MyVolley.getRequestQueue();
        Log.e("httpDefaultGet", Constant.HOST + tag);
        // Goes through the URL-only constructor, which makes this a GET; no parseNetworkResponse
        // override is needed because MyStringRequest already decodes the reply as UTF-8.
        StringRequest stringRequest = new MyStringRequest(
                VolleyUtil.withParams(Constant.HOST + tag, params), successListener, errorListener) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String base64eString = android.util.Base64.encodeToString(Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
        mQueue.add(stringRequest);
    }

    /**
     * 移除请求方法
     */
    public void cancelNet(String tag) {
        // cancelAll(Object) throws IllegalArgumentException for a null tag. Only requests whose
        // tag equals the argument are cancelled, and here that means those from httpGet (tag) and
        // httpPostForBestPay (url).
        RequestQueue requestQueue = MyVolley.getRequestQueue();
        requestQueue.cancelAll(tag);
    }

    /**
     * StringRequest subclass used by every string sender here. Its parseNetworkResponse fixes the
     * charset at UTF-8, whereas StringRequest would take the charset from the Content-Type header
     * and fall back to ISO-8859-1; a UTF-8 body sent without a charset is therefore still decoded
     * correctly.
     */
    public class MyStringRequest extends StringRequest {

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String data = null;
            try {
                // UTF-8 is a charset every Java platform must support, so this catch does not run
                // in practice and data is not left null.
                data = new String(response.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Volley turns status codes outside 200–299 (apart from 304) into errors before this
            // runs, so only successful replies reach here; the cache metadata comes from the
            // response headers.
            return Response.success(data,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        /**
         * Passes method and url straight to StringRequest, which stores the listener and calls it
         * from its deliverResponse.
         */
        public MyStringRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        public MyStringRequest(String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
            // StringRequest's URL-only constructor uses Method.GET, which httpDefaultGet relies
            // on.
            super(url, listener, errorListener);
        }

    }
}
