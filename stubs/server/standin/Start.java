/*
 * The README's start command (PLAN.md §3): the stand-in server starts, Robolectric creates the app
 * from its manifest, and the system stand-in (Host) launches the launcher activity and runs the
 * main looper. The screen reached is printed with its texts and drawn to target/start.png.
 * Run with: mvn -q test -Dtest=Start
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Host host = new Host();
        host.launch();
        host.run(Long.getLong("start.ms", 4000));
        System.out.println("\n=== Screen ===\n" + host.describe() + "\n");
        draw(host.current());
    }

    private static void draw(Activity activity) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn to target/start.png");
        } catch (Throwable e) {
            System.out.println("No picture of the screen: " + e);
        }
    }
}
