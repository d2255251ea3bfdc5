/*
 * Runs the app's own commands, taken from WSFactory, against the local vehicle data server. setUp
 * puts the server's address in the carspotter.ws property, and tearDown clears it. One test points
 * the property at a recording HttpServer instead, to see the exact request. The decorators
 * WSCacheDecorator, LastDiskCacheDecorator, DebugDecorator and ImageCacheDecorator are each
 * checked, wrapped around a real command or around BitmapCommand, and their cache files are then
 * looked for on disk.
 */
package com.telsavio.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.telsavio.carspotter.Start;
import com.telsavio.carspotter.cache.CacheService;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.application.RoboApplication;
import standin.VehicleDataServer;

/** The ws library's public calls, run through the app's own commands against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WSCommandsTest {
    private VehicleDataServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Start.startVehicleData();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property sends later commands back to HpiApiCommand's built-in base
        // address.
        System.clearProperty("carspotter.ws");
    }

    /**
     * A null vrm leaves both vrm and email unset, as product_id takes no parameters.
     */
    private WSCommand command(String name, String vrm) {
        WSCommand command = WSFactory.getCommand(app, name);
        if (vrm != null) {
            command.setParameter("vrm", vrm);
            command.setParameter("email", "me@example.com");
        }
        return command;
    }

    private static String make(WSCommand command) throws Exception {
        return ((JSONObject) command.getResult("id")).getString("make");
    }

    // Job 1: parameters go in the query and as headers; execute(String) makes no call; a call
    // that cannot connect is false with the client's message.
    @Test
    public void getSendsParametersAndHeaders() throws Exception {
        // The recorder's handler runs on the server's own thread, so its list must be safe to add
        // to from there.
        final List<String> seen = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system choose a free port, which getAddress reports afterwards.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            // Records the method, path, raw query and the two headers in one space-separated line,
            // so a single string can be checked.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("vrm") + " "
                    + exchange.getRequestHeaders().getFirst("email"));
            byte[] body = "{\"id\": {\"make\": \"SEEN\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        // The base carries a path segment, so getURL's "/id_request" appears after it: GET
        // /c5bb1/id_request.
        String base = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/c5bb1";
        System.setProperty("carspotter.ws", base);
        WSCommand id = command("id_request", "AB12 CDE");
        try {
            assertTrue(id.execute());
            assertEquals("SEEN", make(id));
            assertEquals(1, seen.size());
            String request = seen.get(0);
            assertTrue(request, request.startsWith("GET /c5bb1/id_request "));
            // In the query, the space in the plate is sent as "+" and the "@" in the email as
            // "%40". The headers, checked by endsWith, carry the raw values.
            assertTrue(request, request.contains("vrm=AB12+CDE"));
            assertTrue(request, request.contains("email=me%40example.com"));
            assertTrue(request, request.endsWith(" AB12 CDE me@example.com"));

            // execute(String) parses the given JSON, and the recorder still shows one request, so
            // no call was made.
            WSCommand product = command("product_id", null);
            assertTrue(product.execute("{\"productid\": \"given\", \"productprice\": \"1.00\"}"));
            assertEquals("given", product.getResult("productid"));
            assertEquals(1, seen.size());
        } finally {
            recorder.stop(0);
        }
        // With the recorder stopped the call cannot connect. It returns false, status is set, the
        // earlier "id" is gone and returnStatus has stored "_error_message".
        assertFalse(id.execute());
        assertNotNull(id.status());
        assertNull(id.getResult("id"));
        assertNotNull(id.getResult("_error_message"));
    }

    // Job 1: status() and results from the stand-in; a non-200 answer is false and clears the
    // earlier results; a null parameter ends in "_exception".
    @Test
    public void resultsStatusAndFailures() throws Exception {
        // On success, status() is null and both product values come from the server's data.
        WSCommand product = command("product_id", null);
        assertTrue(product.execute());
        assertNull(product.status());
        assertEquals("full_report", product.getResult("productid"));
        assertEquals("2.99", product.getResult("productprice"));

        WSCommand id = command("id_request", "ab12cde");
        assertTrue(id.execute());
        assertEquals("FORD", make(id));
        // An unknown plate gets a 404. returnStatus stores the error code "3" under
        // "_hpiapi_error", and status() starts with "404".
        id.setParameter("vrm", "ZZ99ZZZ");
        assertFalse(id.execute());
        assertTrue(id.status(), id.status().startsWith("404"));
        assertEquals("3", id.getResult("_hpiapi_error"));
        assertNull(id.getResult("id"));

        // A null email makes execute fail with the NullPointerException kept under "_exception".
        id.setParameter("email", null);
        assertFalse(id.execute());
        assertTrue(id.getResult("_exception") instanceof NullPointerException);
    }

    // Job 2: online saves under a timestamp; offline replays the newest; offline, empty: false.
    @Test
    public void cacheDecoratorSavesOnlineAndReplaysOffline() throws Exception {
        // Online, the decorator stores the raw response under "products" and reports the key of
        // that entry in "_timestamp".
        CacheService cache = new CacheService(app);
        WSCacheDecorator online = new WSCacheDecorator(cache);
        online.init(new NetSenseService(app), command("product_id", null), "products");
        assertTrue(online.execute());
        long saved = (Long) online.getResult("_timestamp");
        assertEquals(online.getResult("_response"), cache.getEntryAsString("products", saved));
        // The pause gives the next save a later timestamp, so it counts as the newest entry.
        Thread.sleep(5);
        cache.saveString("products", "{\"productid\": \"newest\", \"productprice\": \"1.50\"}");

        // With no active network, NetSenseService reports offline and the decorator answers from
        // the newest cached entry.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        WSCacheDecorator offline = new WSCacheDecorator(cache);
        offline.init(new NetSenseService(app), command("product_id", null), "products");
        assertTrue(offline.execute());
        assertEquals("newest", offline.getResult("productid"));
        assertEquals("1.50", offline.getResult("productprice"));

        // Offline, with nothing stored under its key, the decorator has nothing to replay and
        // returns false.
        WSCacheDecorator empty = new WSCacheDecorator(cache);
        empty.init(new NetSenseService(app), command("product_id", null), "nothing");
        assertFalse(empty.execute());
    }

    // Job 3: a success is stored under its key and replayed when a later call fails.
    @Test
    public void lastDiskCacheReplaysTheLastSuccess() throws Exception {
        // A success stores its raw response in the root file "last_id".
        WSCommand last = new LastDiskCacheDecorator(command("id_request", "AB12CDE"), "last_id", app);
        assertTrue(last.execute());
        assertEquals(last.getResult("_response"), new CacheService(app).getFromRoot("last_id"));

        // The unknown plate fails, yet execute is true and the results are replayed from the
        // stored success, so the make is still FORD.
        last.setParameter("vrm", "ZZ99ZZZ");
        assertTrue(last.execute());
        assertEquals("FORD", make(last));

        // With no earlier success under "none", the failure stays false.
        WSCommand none = new LastDiskCacheDecorator(command("id_request", "ZZ99ZZZ"), "none", app);
        assertFalse(none.execute());
    }

    // Job 4: each raw response goes to a root file <millis>.log; an injected one wraps via init.
    @Test
    public void debugDecoratorLogsTheResponse() throws Exception {
        // The log file's name in millis must fall between this time and the end of the test, and
        // it must be the only ".log" file in the files directory.
        long before = System.currentTimeMillis();
        DebugDecorator debug = ((RoboApplication) app).getInjector().getInstance(DebugDecorator.class);
        debug.init(command("product_id", null));
        assertTrue(debug.execute());
        assertEquals("full_report", debug.getResult("productid"));
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".log"));
        assertEquals(1, logs.length);
        long millis = Long.parseLong(logs[0].getName().replace(".log", ""));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertEquals(debug.getResult("_response"),
                new CacheService(app).getFromRoot(logs[0].getName()));
    }

    /** The only kind of command that yields a "bitmap", which ImageCacheDecorator expects. */
    private static class BitmapCommand implements WSCommand {
        /**
         * runs counts the calls to execute; ok is what each call returns.
         */
        int runs;
        boolean ok = true;

        public void setParameter(String key, Object value) {
        }

        public boolean execute() {
            runs++;
            return ok;
        }

        public boolean execute(String resultString) {
            return false;
        }

        public String status() {
            return null;
        }

        public Object getResult(String key) {
            // Each call creates a new 3x2 bitmap, so assertNotSame below shows that the command
            // ran again.
            return "bitmap".equals(key) ? Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888) : null;
        }
    }

    // Job 5: a miss runs the command and saves img_<hash>.png; a hit serves only "bitmap".
    @Test
    public void imageCacheSavesOnMissAndServesHits() {
        // The URL is never fetched. Only its hashCode names the cache file, img_<hash>.png, in the
        // app's "images" directory.
        String url = "http://wsapi.example/car.png";
        File file = new File(app.getDir("images", Context.MODE_PRIVATE),
                "img_" + url.hashCode() + ".png");
        // When the wrapped command fails, no file is written.
        BitmapCommand failing = new BitmapCommand();
        failing.ok = false;
        ImageCacheDecorator image = new ImageCacheDecorator(app, failing);
        image.setParameter("url", url);
        assertFalse(image.execute());
        assertFalse(file.exists());

        // A miss runs the command once and saves its bitmap to the file.
        BitmapCommand miss = new BitmapCommand();
        image = new ImageCacheDecorator(app, miss);
        image.setParameter("url", url);
        assertTrue(image.execute());
        assertEquals(1, miss.runs);
        assertTrue(file.exists());

        // A hit skips the command: its run count stays 0, the bitmap is read back from the file at
        // 3x2, and no "_response" is given.
        BitmapCommand hit = new BitmapCommand();
        image = new ImageCacheDecorator(app, hit);
        image.setParameter("url", url);
        assertTrue(image.execute());
        assertEquals(0, hit.runs);
        Bitmap cached = (Bitmap) image.getResult("bitmap");
        assertEquals(3, cached.getWidth());
        assertEquals(2, cached.getHeight());
        assertNull(image.getResult("_response"));

        // init rewraps the decorator. The new URL is a miss, so the command runs a second time and
        // hands over a new bitmap.
        image.init(miss);
        image.setParameter("url", url + "?new");
        assertTrue(image.execute());
        assertEquals(2, miss.runs);
        assertNotSame(cached, image.getResult("bitmap"));
    }
}
