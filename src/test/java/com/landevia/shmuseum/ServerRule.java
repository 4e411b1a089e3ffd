package com.landevia.shmuseum;

import android.os.Looper;

import com.landevia.shmuseum.config.Constants;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the replacement server (stubs/stubserver) on a free port before each test, points
 * Constants.SERVER_URL at it and stops it after, once the answers under way are handled (TestSupport.settled).
 * The test reads SMS codes through server.smsCode(phone).
 */
public class ServerRule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() throws IOException {
        server = StubServer.start(0);
        Constants.SERVER_URL = server.url();
    }

    @Override
    protected void after() {
        try {
            TestSupport.settled();
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper, where loopj posts the HTTP answers, 20 ms at a time (its clock advances, so delayed
     * posts run too), with short sleeps, until the condition holds; fails after about 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) throw new AssertionError("timed out after 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
