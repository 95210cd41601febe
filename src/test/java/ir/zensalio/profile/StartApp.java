/*
 * Starts the app, then for each tab in turn draws the whole window into an ARGB bitmap and writes
 * it as target/screen-<name>.png. Native graphics mode makes the drawn pixels real.
 */
package ir.zensalio.profile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ir.zensalio.profile.Activity.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: starts the app, opens each page in turn and writes target/screen-<page>.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        MainActivity activity = App.start();
        View screen = activity.getWindow().getDecorView();
        int[] tabs = {R.id.tab_home, R.id.tab_downloads, R.id.tab_profile, R.id.tab_setting, R.id.tab_me};
        String[] names = {"home", "downloads", "profile", "setting", "me"};
        for (int i = 0; i < tabs.length; i++) {
            App.tap(screen, tabs[i]);
            // The bitmap takes the decor view's laid-out size. FileOutputStream throws if the
            // target directory does not exist.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen-" + names[i] + ".png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
