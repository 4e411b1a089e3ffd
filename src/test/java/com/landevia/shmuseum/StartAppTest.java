package com.landevia.shmuseum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.landevia.shmuseum.config.Constants;
import com.landevia.shmuseum.controller.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the replacement server on its default port (8910) and the
 * launcher under Robolectric, and leaves a screenshot of the first screen in target/screen.png.
 * -Dstart=CLASS starts that activity by explicit intent instead of the launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startAndTakeAScreenshot() throws Exception {
        StubServer server = StubServer.start(8910);
        try {
            Constants.SERVER_URL = server.url();
            Class<?> screen = Class.forName(System.getProperty("start", WelcomeActivity.class.getName()));
            Intent intent = new Intent(TestSupport.context(), screen);
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().visible().get();
            // two seconds, on the clock and on the main looper's, for answers and pictures to arrive
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            View root = a.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/screen.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            assertTrue(root.getWidth() > 0);
        } finally {
            server.stop();
        }
    }
}
