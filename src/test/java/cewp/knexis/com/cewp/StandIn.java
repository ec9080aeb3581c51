package cewp.knexis.com.cewp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server, started once for the whole test run on the ports the build names. */
final class StandIn {
    private static StandInServer server;

    static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = new StandInServer(URI.create(System.getProperty("cewp.base_url")).getPort(),
                    Integer.getInteger("mail.smtp.port"), new File("stubs/server/data"));
        }
        return server;
    }

    /** Runs the main looper, with its clock, until the answers from other threads have landed. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
