/*
 * Checks what the Volley helpers VolleyUtil and VolleyUtil3 actually put on the wire, and how they
 * retry. The first test starts a JDK HttpServer on a free loopback port that records each
 * request's method, URI and body and answers with a fixed XML reply. It points Constant.HOST at
 * that server, sends a GET, two POSTs and one request while the SDK level reads 10, and compares
 * the sorted records. The second test uses a socket that accepts connections but never answers,
 * then counts the errors and connections that result.
 */
package passenger.dadiba.xiamen.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import passenger.dadiba.xiamen.AppTestRunner;
import passenger.dadiba.xiamen.Run;
import passenger.dadiba.xiamen.api.Constant;

/** The request helpers against a server that records what reaches it. */
@RunWith(AppTestRunner.class)
public class RequestHelpersTest {

    /**
     * Handler threads add records while the test thread reads them, so a copy-on-write list is
     * used.
     */
    private final List<String> seen = new CopyOnWriteArrayList<String>();
    private HttpServer server;

    private void recordingServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below to build the host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Each request is recorded as method, URI and body joined by spaces, so a GET with
                // an empty body ends in a space.
                seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(Run.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                // Every request gets the same small XML reply with result 0, enough for the
                // helpers to finish.
                byte[] body = "<xml><result>0</result></xml>".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        // The host ends with a slash so paths such as "a.xml" can be appended as they are.
        Constant.HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Responses are not checked; only what reached the server matters here.
     */
    private final Response.Listener<String> ignore = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
        }
    };

    @Test
    public void paramsAndBodiesReachTheServer() throws Exception {
        recordingServer();
        // A sorted map keeps parameter order fixed in the recorded strings.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("phone", "13800000000");
        // The GET helper appends the parameters after the path's own query with '&', giving
        // "/a.xml?x=1&phone=13800000000".
        VolleyUtil.getDefaultVolleyUtil().getDataGetFromService("a.xml?x=1", ignore, params);
        VolleyUtil3.getDefaultVolleyUtil().getDataPostFromService("b.xml", ignore, params, null);
        VolleyUtil3.getDefaultVolleyUtil().httpPost("c.xml", ignore, "<p>1</p>".getBytes("UTF-8"), null);
        // The SDK level is set to 10 for this one call so getDataFromService runs as it would on
        // that level, and is put back to 35 in finally even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            VolleyUtil.getDefaultVolleyUtil().getDataFromService("d.xml", ignore, params);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // Requests run on Volley's own threads and may arrive in any order, so the test waits for
        // all four and sorts before comparing.
        Run.until("four requests", () -> seen.size() == 4);
        Collections.sort(seen);
        // Volley's form encoding ends each pair with '&'.
        assertEquals("[GET /a.xml?x=1&phone=13800000000 , POST /b.xml phone=13800000000&, "
                + "POST /c.xml <p>1</p>, POST /d.xml phone=13800000000&]", seen.toString());
    }

    @Test
    public void anUnansweredRequestFailsAfterItsOneRetry() throws Exception {
        // This socket accepts connections but never sends a byte, so every request on it can only
        // time out.
        final ServerSocket silent = new ServerSocket(0);
        final List<Socket> held = new CopyOnWriteArrayList<Socket>();
        // Keeps accepting and holding connections so each attempt can be counted; closing the
        // socket ends the loop through the IOException.
        new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        Constant.HOST = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        final List<VolleyError> errors = new CopyOnWriteArrayList<VolleyError>();
        VolleyUtil.getDefaultVolleyUtil().getDataGetFromService("a.xml", ignore, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errors.add(error);
            }
        }, null);
        // Waits up to 30 seconds, idling the main looper each round so the error callback can be
        // delivered.
        long end = System.currentTimeMillis() + 30000;
        while (errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        silent.close();
        // One error reaches the listener after two connections: the first attempt and its single
        // retry.
        assertEquals(1, errors.size());
        assertEquals(2, held.size());
    }
}
