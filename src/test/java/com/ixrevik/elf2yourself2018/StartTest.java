/*
 * Tests app start-up. The package's launch intent resolves to ActivitySplash, which starts
 * ActivityHome after about two seconds and finishes itself. A splash that is paused first closes
 * and starts nothing. The first test also draws the home window into target/home.png. Setup routes
 * HTTPS through a local proxy address so the splash's config request cannot leave the machine.
 */
package com.ixrevik.elf2yourself2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start: the launcher activity inside MyApp, splash to home. Run alone it saves target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void keepConfigOffTheNetwork() {
        // The splash's config address is refused at once by a closed local port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    @After
    public void tearDown() {
        // Destroys the ImageLoader singleton so its state does not carry into the next test.
        ImageLoader.getInstance().destroy();
    }

    private ActivityController<?> launch() throws Exception {
        // Taking the class from the manifest's launcher entry checks which activity really starts,
        // instead of naming one.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixrevik.elf2yourself2018");
        return Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
    }

    @Test
    public void splashOpensHomeAfterTwoSeconds() throws Exception {
        ActivityController<?> splash = launch();
        assertTrue(splash.get() instanceof ActivitySplash);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        // At 1.9 s nothing has started yet; after 0.2 s more, so 2.1 s in all, the home screen has
        // been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started home.
        assertTrue(splash.get().isFinishing());

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        // Idling lets the home screen finish layout, so the decor view has a size to draw at.
        shadowOf(Looper.getMainLooper()).idle();
        View root = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pausedSplashClosesAndOpensNothing() throws Exception {
        ActivityController<?> splash = launch();
        // Pausing finishes the splash at once, and even 3 s of looper time then starts no
        // activity.
        splash.pause();
        assertTrue(splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
