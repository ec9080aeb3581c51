/*
 * Shared helpers for the Robolectric tests: one StandInServer for the whole JVM, a way to run a
 * step while its search server is down or failing, and a loop that waits for background answers.
 */
package cewp.knexis.com.cewp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server, started once for the whole test run on the ports the build names. */
final class StandIn {
    private static StandInServer server;

    static synchronized StandInServer server() throws IOException {
        // Made on the first call and kept, so the whole run shares its ports and its received
        // mail; synchronized stops two callers from binding them twice.
        if (server == null) {
            server = new StandInServer(URI.create(System.getProperty("cewp.base_url")).getPort(),
                    Integer.getInteger("mail.smtp.port"), new File("stubs/server/data"));
        }
        return server;
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs step with the search server down, or, with errors set, answering every request with 500. */
    static void withServerFault(StandInServer server, boolean errors, Step step) throws Exception {
        server.stopHttp();
        // With errors off nothing listens on the port and requests fail to connect; with errors
        // on, each request gets 500 with no body.
        HttpServer failing = errors ? HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(System.getProperty("cewp.base_url")).getPort()), 0) : null;
        if (failing != null) {
            failing.createContext("/", exchange -> {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            failing.start();
        }
        try {
            step.run();
        } finally {
            if (failing != null) {
                failing.stop(0);
            }
            // The search server restarts in finally, so a failing step still leaves it up for the
            // next test.
            server.startHttp();
        }
    }

    /** Runs the main looper, with its clock, until the answers from other threads have landed. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each moving the looper clock 100 ms and sleeping 10 ms so network
        // threads can post results: 30 s of looper time before the check fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
