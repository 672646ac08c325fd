package passenger.dadiba.xiamen.net;

import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import passenger.dadiba.xiamen.api.Constant;

/**
 * Builds Volley requests against Constant.HOST whose responses arrive as an XmlPullParser. Every
 * method here passes a null error listener, and Volley skips the error callback when that listener
 * is null, so a timeout or parse failure produces no callback at all.
 */
public class VolleyUtil2 {
    public static VolleyUtil2 mVolleyUtil;

    /**
     * Creates the shared instance lazily on first call. The class keeps no per-request state, so
     * every caller can use the same instance.
     */
    public static VolleyUtil2 getDefaultVolleyUtil() {
        if (mVolleyUtil == null) {
            mVolleyUtil = new VolleyUtil2();
        }
        return mVolleyUtil;
    }

    private VolleyUtil2() {
    }

    public void httpGet(String tag, final Response.Listener<XmlPullParser> successListener, final Map<String, String> params) {
        // Method 0 is Volley's GET. The URL is Constant.HOST with tag appended directly, with no
        // separator inserted between them.
        MyStringRequest req = new MyStringRequest(0, Constant.HOST + tag, successListener, null) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {

                return params;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                RetryPolicy retry = new DefaultRetryPolicy(
                        5000, 1, 1.0f);
                return retry;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String kkk = Constant.KEY;
                String base64encodedString = new String(Base64.encode(
                        kkk.getBytes(), Base64.NO_WRAP));
                // The Authorization value uses the Basic scheme with the bytes of Constant.KEY,
                // taken in the platform default charset and Base64-encoded.
                String base64eString = android.util.Base64.encodeToString(
                        Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }
        };
        MyVolley.getRequestQueue().add(req);

    }

    public void getDataFromService(String tag,
                                   Response.Listener<XmlPullParser> successListener, Map<String, String> params) {
        // API 10 and below go to httpDefaultPost, which sends a GET through the URL-only
        // constructor. API 14 and above go to httpPost, which sends a POST (method 1).
        if (Build.VERSION.SDK_INT <= 10) {
            httpDefaultPost(tag, successListener, params);
        } else if (Build.VERSION.SDK_INT >= 14) {
            httpPost(tag, successListener, params);
        }
    }

    public void getDataGetFromService(String tag,
                                      Response.Listener<XmlPullParser> successListener, Map<String, String> params) {
        // API 10 and below go to httpDefaultGet, and API 14 and above go to httpGet. Both send a
        // GET with the same Authorization header.
        if (Build.VERSION.SDK_INT <= 10) {
            httpDefaultGet(tag, successListener, params);
        } else if (Build.VERSION.SDK_INT >= 14) {
            httpGet(tag, successListener, params);
        }
    }

    public void httpPost01(String tag, final Response.Listener<XmlPullParser> successListener, final Map<String, String> params) {

        // Method 1 is Volley's POST, so the map returned by getParams is form-encoded into the
        // request body.
        MyStringRequest req = new MyStringRequest(1, Constant.HOST + tag, successListener, null) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                return params;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                RetryPolicy retry = new DefaultRetryPolicy(
                        5000, 1, 1.0f);
                return retry;
            }
        };
        MyVolley.getRequestQueue().add(req);
    }

    public void httpDefaultPost01(String tag, final Response.Listener<XmlPullParser> successListener, final Map<String, String> params) {

        // The URL-only constructor defaults to Method.GET, so this request is a GET.
        MyStringRequest req = new MyStringRequest(Constant.HOST + tag, successListener, null) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                return params;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                RetryPolicy retry = new DefaultRetryPolicy(
                        5000, 1, 1.0f);
                return retry;
            }
        };
        MyVolley.getRequestQueue().add(req);
    }

    public void httpPost(String tag, final Response.Listener<XmlPullParser> successListener, final Map<String, String> params) {

        Log.e("httpPost", Constant.HOST + tag);
        MyStringRequest req = new MyStringRequest(1, Constant.HOST + tag, successListener, null) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                return params;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                RetryPolicy retry = new DefaultRetryPolicy(
                        5000, 1, 1.0f);
                return retry;
            }
        };
        MyVolley.getRequestQueue().add(req);
    }

    public void httpDefaultPost(String tag, final Response.Listener<XmlPullParser> successListener, final Map<String, String> params) {

        // This is a GET through the URL-only constructor, and it sends no Authorization header.
        MyStringRequest req = new MyStringRequest(Constant.HOST + tag, successListener, null) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {

                return params;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                RetryPolicy retry = new DefaultRetryPolicy(
                        5000, 1, 1.0f);
                return retry;
            }
        };
        MyVolley.getRequestQueue().add(req);
    }

    public void httpDefaultGet(String tag, final Response.Listener<XmlPullParser> successListener, final Map<String, String> params) {

        Log.e("httpDefaultGet", Constant.HOST + tag);
        MyStringRequest req = new MyStringRequest(Constant.HOST + tag, successListener, null) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                return params;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                RetryPolicy retry = new DefaultRetryPolicy(
                        5000, 1, 1.0f);
                return retry;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String kkk = Constant.KEY;
                String base64encodedString = new String(Base64.encode(
                        kkk.getBytes(), Base64.NO_WRAP));
                String base64eString = android.util.Base64.encodeToString(
                        Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }
        };
        MyVolley.getRequestQueue().add(req);
    }

    /**
     * This is an inner class, so each instance holds a reference to the VolleyUtil2 singleton. It
     * turns the raw response body into an XmlPullParser for the success listener.
     */
    public class MyStringRequest extends com.android.volley.Request<XmlPullParser> {
        private final Response.Listener<XmlPullParser> mListener;

        public MyStringRequest(int method, String url,
                               Response.Listener<XmlPullParser> listener,
                               Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mListener = listener;

        }

        /**
         * This always issues Method.GET, and every "Default" helper above relies on that.
         */
        public MyStringRequest(String url,
                               Response.Listener<XmlPullParser> listener,
                               Response.ErrorListener errorListener) {
            this(Method.GET, url, listener, errorListener);
        }

        @Override
        protected Response<XmlPullParser> parseNetworkResponse(
                NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header. HttpHeaderParser falls back to
                // ISO-8859-1 when the header names no charset.
                String parsed = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // A new parser is made for each response and sits before its first event. The
                // listener must pull events itself and can read them only once.
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(parsed));
                // Cache headers are attached so Volley's cache can store the entry. A replayed
                // entry passes through this method again and gets its own parser.
                return Response.success(parser,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both failure kinds become a ParseError for the error listener, which every
                // method above sets to null, so the error is dropped.
                return Response.error(new ParseError(e));
            } catch (XmlPullParserException e) {
                return Response.error(new ParseError(e));
            }

        }

        @Override
        protected void deliverResponse(XmlPullParser response) {
            mListener.onResponse(response);
        }

    }
}
