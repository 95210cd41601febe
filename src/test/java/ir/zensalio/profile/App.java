package ir.zensalio.profile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import ir.zensalio.profile.Activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import pageserver.PageServer;

/** Test helpers: starts the app as its launcher does, taps, waits, and writes the pages the stand-in server serves. */
final class App {

    static MainActivity start() {
        ShadowChoreographer.setPaused(false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (Volley, Glide, DownloadFile) finish and deliver on the main looper. */
    static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static void serve(String path, byte[] body) throws IOException {
        File file = new File(PageServer.start(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    static void serve(String path, String page) throws IOException {
        serve(path, page.getBytes("UTF-8"));
    }

    static byte[] jpeg(int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
