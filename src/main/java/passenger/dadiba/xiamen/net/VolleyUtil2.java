/*
 * Sends form-field requests to Constant.HOST + tag through MyVolley's shared queue and hands each
 * reply to the caller as a ready XmlPullParser. getDataFromService and getDataGetFromService pick
 * one of two senders by Build.VERSION.SDK_INT. Each sender builds an anonymous MyStringRequest
 * whose getParams returns the caller's map, sets a 5000 ms timeout with one retry, and queues it;
 * the two GET senders also add a Basic Authorization header built from Constant.KEY.
 * MyStringRequest.parseNetworkResponse turns the body into a parser, and deliverResponse passes
 * that parser to the success listener. getDefaultVolleyUtil keeps one instance in the static
 * mVolleyUtil.
 */
package passenger.dadiba.xiamen.net;

import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import passenger.dadiba.xiamen.api.Constant;

/**
 * Builds Volley requests against Constant.HOST whose responses arrive as an XmlPullParser. A
 * timeout or parse failure reaches the caller's error listener; Volley skips the error callback
 * when that listener is null.
 */
public class VolleyUtil2 {
    /**
     * Holds the one instance handed out by getDefaultVolleyUtil; it is null until the first call.
     */
    public static VolleyUtil2 mVolleyUtil;

    /**
     * Creates the instance on the first call and returns that same object on later calls; the
     * private constructor leaves this as the only way for other classes to obtain one.
     */
    public static VolleyUtil2 getDefaultVolleyUtil() {
        if (mVolleyUtil == null) {
            mVolleyUtil = new VolleyUtil2();
        }
        return mVolleyUtil;
    }

    private VolleyUtil2() {
    }

    /**
     * Sender used by getDataGetFromService above API level 10; apart from the log line, it differs
     * from httpDefaultGet only in naming Method.GET instead of relying on the URL-only
     * constructor.
     */
    public void httpGet(String tag, final Response.Listener<XmlPullParser> successListener,
                    Response.ErrorListener errorListener, final Map<String, String> params) {
        // The URL is Constant.HOST with tag appended directly, with no separator inserted between
        // them, and the params in its query.
        MyStringRequest req = new MyStringRequest(Request.Method.GET, VolleyUtil.withParams(Constant.HOST + tag, params), successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The Basic credential is Constant.KEY's bytes in Base64. NO_WRAP matters here:
                // the DEFAULT flag appends a newline and breaks long output every 76 characters,
                // and a line break inside a header value would split the header.
                String base64eString = android.util.Base64.encodeToString(
                        Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }
        };
        // The first attempt times out after 5000 ms; on a timeout Volley adds timeout × 1.0f, so
        // the single retry gets 10000 ms, and only when that also fails does the error listener
        // receive the error, about 15 s after sending.
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        // Adding only queues the request and returns at once; the listeners are called later,
        // after the reply has been parsed.
        MyVolley.getRequestQueue().add(req);

    }

    public void getDataFromService(String tag,
                                   Response.Listener<XmlPullParser> successListener, Map<String, String> params) {
        getDataFromService(tag, successListener, null, params);
    }

    public void getDataFromService(String tag, Response.Listener<XmlPullParser> successListener,
                                   Response.ErrorListener errorListener, Map<String, String> params) {
        // API 10 and below go to httpDefaultPost, later levels to httpPost; both send a POST.
        if (Build.VERSION.SDK_INT <= 10) {
            httpDefaultPost(tag, successListener, errorListener, params);
        } else {
            httpPost(tag, successListener, errorListener, params);
        }
    }

    public void getDataGetFromService(String tag,
                                      Response.Listener<XmlPullParser> successListener, Map<String, String> params) {
        getDataGetFromService(tag, successListener, null, params);
    }

    public void getDataGetFromService(String tag, Response.Listener<XmlPullParser> successListener,
                                      Response.ErrorListener errorListener, Map<String, String> params) {
        // API 10 and below go to httpDefaultGet, later levels to httpGet. Both send a GET with
        // the same Authorization header.
        if (Build.VERSION.SDK_INT <= 10) {
            httpDefaultGet(tag, successListener, errorListener, params);
        } else {
            httpGet(tag, successListener, errorListener, params);
        }
    }

    public void httpPost01(String tag, final Response.Listener<XmlPullParser> successListener,
                    Response.ErrorListener errorListener, final Map<String, String> params) {

        // A POST, so the map returned by getParams is form-encoded into the request body.
        MyStringRequest req = new MyStringRequest(Request.Method.POST, Constant.HOST + tag, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MyVolley.getRequestQueue().add(req);
    }

    public void httpDefaultPost01(String tag, final Response.Listener<XmlPullParser> successListener,
                    Response.ErrorListener errorListener, final Map<String, String> params) {

        // The URL-only constructor defaults to Method.GET, which carries no body, so the POST is
        // named.
        MyStringRequest req = new MyStringRequest(Request.Method.POST, Constant.HOST + tag, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MyVolley.getRequestQueue().add(req);
    }

    /**
     * Sender used by getDataFromService above API level 10; it logs the target URL at error level
     * before queueing.
     */
    public void httpPost(String tag, final Response.Listener<XmlPullParser> successListener,
                    Response.ErrorListener errorListener, final Map<String, String> params) {

        Log.e("httpPost", Constant.HOST + tag);
        MyStringRequest req = new MyStringRequest(Request.Method.POST, Constant.HOST + tag, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                // For this POST Volley form-encodes the map as UTF-8 into the body: {a=1, b=x y}
                // is sent as a=1&b=x+y with Content-Type application/x-www-form-urlencoded, and a
                // null or empty map sends no body.
                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MyVolley.getRequestQueue().add(req);
    }

    public void httpDefaultPost(String tag, final Response.Listener<XmlPullParser> successListener,
                    Response.ErrorListener errorListener, final Map<String, String> params) {

        // A POST as in httpPost, and like it with no Authorization header.
        MyStringRequest req = new MyStringRequest(Request.Method.POST, Constant.HOST + tag, successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {

                return params;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MyVolley.getRequestQueue().add(req);
    }

    public void httpDefaultGet(String tag, final Response.Listener<XmlPullParser> successListener,
                    Response.ErrorListener errorListener, final Map<String, String> params) {

        Log.e("httpDefaultGet", Constant.HOST + tag);
        MyStringRequest req = new MyStringRequest(VolleyUtil.withParams(Constant.HOST + tag, params), successListener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String base64eString = android.util.Base64.encodeToString(
                        Constant.KEY.getBytes(), android.util.Base64.NO_WRAP);
                headers.put("Accept-Language", "zh-cn");
                headers.put("Authorization", "Basic " + base64eString);
                headers.put("Charset", "UTF-8");
                return headers;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        MyVolley.getRequestQueue().add(req);
    }

    /**
     * Request type shared by all the senders above. As a non-static inner class, each instance
     * keeps a reference to its enclosing VolleyUtil2.
     */
    public class MyStringRequest extends com.android.volley.Request<XmlPullParser> {
        /**
         * Volley's base Request stores only the error listener, so the success listener is kept
         * here for deliverResponse.
         */
        private final Response.Listener<XmlPullParser> mListener;

        public MyStringRequest(int method, String url,
                               Response.Listener<XmlPullParser> listener,
                               Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mListener = listener;

        }

        /**
         * This always issues Method.GET, and httpDefaultGet above relies on that.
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
                // The charset comes from the Content-Type header: text/xml; charset=UTF-8 yields
                // UTF-8, a header with no charset falls back to Volley's default of ISO-8859-1,
                // and an unknown charset name throws UnsupportedEncodingException.
                String parsed = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                // A new parser for each response, so no two listeners share parser state.
                XmlPullParser parser = Xml.newPullParser();
                // setInput only attaches the reader; the parser reads the XML as the listener
                // calls next(), so malformed markup later in the text surfaces there as an
                // XmlPullParserException rather than as a ParseError from this method.
                parser.setInput(new StringReader(parsed));
                // The cache entry is built from response headers such as Cache-Control, Expires
                // and ETag.
                return Response.success(parser,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                // Both failure kinds become a ParseError for the caller's error listener.
                return Response.error(new ParseError(e));
            } catch (XmlPullParserException e) {
                return Response.error(new ParseError(e));
            }

        }

        @Override
        protected void deliverResponse(XmlPullParser response) {
            // Volley calls this only for a successful Response and skips it when the request was
            // cancelled; the listener then reads the XML from the parser.
            mListener.onResponse(response);
        }

    }
}
