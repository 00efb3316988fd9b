/*
 * Checks that a build posts its progress to an HTTP monitor when the build.progress properties
 * enable it. A local HttpServer on a free port records each POST body sent to
 * /monitor/SubmitBuildStatus. The build reaches it through the host, port and path properties.
 * Afterwards, some recorded body must name comp-a as the current component, and the last one must
 * report active=false.
 */
package com.ibm.wplc.build;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.wplc.AntHarness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BuildProgressTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void progressIsPostedToTheMonitorDuringABuild() throws Exception
    {
        // A Vector, because the handler adds to it on the server's threads while the test thread
        // reads it afterwards.
        final List posts = new Vector();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // properties are set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/monitor/SubmitBuildStatus", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                posts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8").trim());
                // A length of -1 sends no response body, and close ends the exchange so the client
                // is not left waiting.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            File fe = FeFiles.fe(tmp.getRoot(), "fe", "");
            FeFiles.component(fe, "comp-a", "");
            HashMap props = new HashMap();
            props.put("order", new File(tmp.getRoot(), "order.txt").getPath());
            props.put("build.progress.enabled", "true");
            props.put("build.progress.host", "127.0.0.1");
            props.put("build.progress.port", "" + server.getAddress().getPort());
            props.put("build.progress.path", "/monitor");
            AntHarness.run(FeFiles.buildFile(fe, "fe", "<buildComponent name=\"*\" target=\"build\"/>"), "build", props);
        }
        finally {
            // Stopped in finally, so a failing build does not leave the port bound.
            server.stop(0);
        }
        assertTrue(posts.toString(), posts.toString().contains("currentComponent=comp-a&"));
        assertTrue(posts.toString(), ((String) posts.get(posts.size() - 1)).contains("active=false"));
    }
}
