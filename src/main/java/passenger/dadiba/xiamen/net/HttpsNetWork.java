/*
 * Runs a ProtocolBase request on a shared pool of ten threads and returns the outcome through the
 * protocol's parseProtocol. send wraps the protocol, verb and charset in a NetWork runnable. run
 * opens an HttpURLConnection to protocol.getUrl(), writes packageProtocol's text for POST or
 * imageByte's bytes for POST_UPLOADIMAGE, and reads the body only on a 200 reply. A run that
 * finishes calls parseProtocol once: with the decoded text, or with null after a non-200 code, a
 * caught exception, an empty body or a verb that has no branch. That call happens on the pool
 * thread, not on the caller's.
 */
package passenger.dadiba.xiamen.net;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

import passenger.dadiba.xiamen.api.Constant;

public class HttpsNetWork {
	/**
	 * Verb codes chosen in NetWork.run; PUT and DELETE match no case there, so they make no
	 * request and end in parseProtocol(null).
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final int POST_UPLOADIMAGE = 4;
	public static final String UTF = "utf-8";

	/**
	 * Static, yet assigned in the constructor: each new HttpsNetWork replaces it with a fresh
	 * ten-thread pool, which send then uses.
	 */
	private static ExecutorService executorService;

	private static HttpsNetWork netWork;

	static DefaultHttpClient httpClient = new DefaultHttpClient();

	/**
	 * Connect timeout in ms (60 s) for the GET and upload branches; the POST branch sets 10000
	 * directly.
	 */
	private final int TIMEOUT_CONNECTION = 60000;
	/**
	 * Read timeout in ms (10 s), shared by all three branches.
	 */
	private final int TIMEOUT_SOCKET = 10000;

	String url = null;

	HttpResponse response;

	public HttpsNetWork() {
		executorService = Executors.newFixedThreadPool(10);
	}

	/**
	 * One queued request: it holds the protocol to call back, the verb that picks the branch, and
	 * the charset used to encode the body and decode the reply.
	 */
	class NetWork implements Runnable {

		private ProtocolBase protocol;
		private int verb;
		private String charset;

		public NetWork(ProtocolBase protocol, int verb, String charset) {
			this.protocol = protocol;
			this.verb = verb;
			this.charset = charset;
		}

		@Override
		public void run() {
			// Only the GET branch fills this buffer; 4000 is only its starting capacity, and it
			// grows as bytes are appended.
			ByteArrayBuffer bt = new ByteArrayBuffer(4000);
			boolean isOK = false;
			String info = null;
			String strUrl;
			HttpURLConnection conn=null;
			switch (verb) {
			case POST:
				strUrl = this.protocol.getUrl().trim().replace(" ", "%20");
				try {
					 conn = (HttpURLConnection)new URL(strUrl).openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(TIMEOUT_SOCKET);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("content-type", "text/html");
					conn.connect();
					String str = this.protocol.packageProtocol();
					// An empty string skips the write, so the POST goes out with no body.
					if (!str.equals("")) {
						byte[] msg = str.getBytes(this.charset);


						DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
						dos.write(msg);
						dos.flush();
						dos.close();
					}
					// getResponseCode waits for the reply; any code other than 200 leaves info
					// null and isOK false.
					int code = conn.getResponseCode();
					if(code==HttpURLConnection.HTTP_OK){
						BufferedInputStream bis = new BufferedInputStream(
								conn.getInputStream(), 4000);
						ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
						BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(
								bytearrayoutputstream, 4000);

						byte databuffer[] = new byte[4000];
						int dataSize = -1;
						while ((dataSize = bis.read(databuffer)) > 0) {
							bufferedoutputstream.write(databuffer, 0, dataSize);
						}
						bis.close();
						bufferedoutputstream.flush();
						bufferedoutputstream.close();
						byte data02[] = bytearrayoutputstream.toByteArray();
						// Trimmed, so a reply of only whitespace becomes "" and is turned into
						// null below.
						info = new String(data02, this.charset).trim();
						isOK=true;
					}else{
						isOK=false;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("network","1time out---------");
				} finally{
					// Runs whether reading succeeded or threw, and releases the connection.
					if (conn != null) {
						conn.disconnect();
					}
				}
				break;
			case GET:
				strUrl = this.protocol.getUrl().trim().replace(" ", "%20");
				try {
					conn = (HttpURLConnection)new URL(strUrl).openConnection();
					// No method is set, so HttpURLConnection uses GET, and getResponseCode below
					// opens the connection itself.
					conn.setConnectTimeout(TIMEOUT_CONNECTION);  //60s
					conn.setReadTimeout(TIMEOUT_SOCKET);	//10s
					int code = conn.getResponseCode();
					if(code==HttpURLConnection.HTTP_OK){
						InputStream in = conn.getInputStream();
						byte[] b = new byte[1024];
						int temp;
						while ((temp = in.read(b)) != -1) {
							bt.append(b, 0, temp);
						}
						// Unlike the two POST branches, this text is not trimmed.
						info = new String(bt.toByteArray(), 0, bt.length(),this.charset);
						isOK = true;
					}else{
						isOK=false;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("network","1time out---------");
					e.printStackTrace();
				} finally{
					if (conn != null) {
						conn.disconnect();
					}
				}
				break;
			case POST_UPLOADIMAGE:
				strUrl = this.protocol.getUrl().trim().replace(" ", "%20");
				try {
					 conn = (HttpURLConnection)new URL(strUrl).openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setConnectTimeout(TIMEOUT_CONNECTION);
					conn.setReadTimeout(TIMEOUT_SOCKET);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("content-type", "text/html");
					conn.setRequestProperty("AcceptLanguage", "zh-cn");
					// The Basic credential is Constant.KEY, encoded as a single string.
					String auth = Constant.KEY;
					// Base64.NO_WRAP leaves no line break in the header value. getBytes uses
					// the platform charset.
					auth = new String(Base64.encode(auth.getBytes(), Base64.NO_WRAP));
					conn.setRequestProperty("Authorization", "Basic " + auth);
					conn.connect();
					byte[] msg = this.protocol.imageByte();
					// A null image skips the write, so the POST carries no body.
					if (msg!=null) {
						DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
						dos.write(msg);
						dos.flush();
						dos.close();
					}
					int code = conn.getResponseCode();
					// There is no else: isOK keeps its initial false for a non-200 code.
					if (code == HttpURLConnection.HTTP_OK) {
						BufferedInputStream bis = new BufferedInputStream(
								conn.getInputStream(), 4000);
						ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
						BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(
								bytearrayoutputstream, 4000);

						byte databuffer[] = new byte[4000];
						int dataSize = -1;
						while ((dataSize = bis.read(databuffer)) > 0) {
							bufferedoutputstream.write(databuffer, 0, dataSize);
						}
						bis.close();
						bufferedoutputstream.flush();
						bufferedoutputstream.close();
						byte data02[] = bytearrayoutputstream.toByteArray();
						info = new String(data02, this.charset).trim();
						isOK = true;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("network","1time out---------");
				}finally{
					if (conn != null) {
						conn.disconnect();
					}
				}
				break;
			}

			// Maps an empty reply to null, so the protocol sees the same value as for a failure.
			// For example, a POST reply of "  " trims to "" and arrives as null.
			if (isOK) {
				if ("".equals(info)) {
					info = null;
				}
				this.protocol.parseProtocol(info);
			} else {

				this.protocol.parseProtocol(null);

			}

		}
	}

	public HttpsNetWork setURL(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Returns at once; the result arrives only through protocol.parseProtocol on a pool thread. At
	 * most ten requests run together, and the rest wait in the pool's queue.
	 */
	public void send(ProtocolBase protocol, int verb, String charset) {
		executorService.submit(new NetWork(protocol, verb, charset));
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static HttpsNetWork getInstance() {
		if (HttpsNetWork.netWork == null) {
			HttpsNetWork.netWork = new HttpsNetWork();
		}

		return netWork;
	}

	/**
	 * Defaults the charset to UTF ("utf-8").
	 */
	public void send(ProtocolBase protocol, int verb) {
		this.send(protocol, verb, UTF);
	}
}
