/*
 * The README's start command (PLAN.md §3): the stand-in server starts, Robolectric creates the app
 * from its manifest, and the system stand-in (Host) launches the launcher activity and runs the
 * main looper. The screen reached is printed with its texts and drawn to target/start.png.
 * Run with: mvn -q test -Dtest=Start
 * The user's input, as the host delivers it, may follow in -Dstart.do="step; step; …", each step
 * one of: type <view id> <text>, tap <view id or shown text>, menu <menu item id>, drawer (a swipe
 * from the left edge opens it), swipe (to the next page of the pager shown), back, wait <ms>;
 * the screen is printed after each.
 */
package standin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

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
        for (String step : System.getProperty("start.do", "").split(";")) {
            if (!step.trim().isEmpty()) {
                act(host, step.trim().split(" ", 3));
                host.run(Long.getLong("start.ms", 4000));
                System.out.println("=== " + step.trim() + " ===\n" + host.describe() + "\n");
            }
        }
        draw(host.current());
    }

    private static void act(Host host, String[] step) {
        Activity activity = host.current();
        switch (step[0]) {
            case "type":
                ((EditText) find(activity, step[1])).setText(step.length > 2 ? step[2] : "");
                break;
            case "tap":
                View view = find(activity, step.length > 2 ? step[1] + " " + step[2] : step[1]);
                // A row of a list is tapped through its list, as a touch on it is.
                for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
                    if (child.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) child.getParent();
                        int position = list.getPositionForView(child);
                        list.performItemClick(child, position, list.getItemIdAtPosition(position));
                        return;
                    }
                }
                view.performClick();
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(activity, step[1]));
                break;
            case "drawer":
                ((DrawerLayout) shown(activity, DrawerLayout.class::isInstance)).openDrawer(GravityCompat.START, false);
                break;
            case "swipe":
                ViewPager pager = (ViewPager) shown(activity, ViewPager.class::isInstance);
                pager.setCurrentItem(pager.getCurrentItem() + 1, false);
                break;
            case "back":
                host.back();
                break;
            case "wait":
                host.run(Long.parseLong(step[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }

    /** The shown view of that id name, else the first shown one whose text it is. */
    private static View find(Activity activity, String name) {
        int id = id(activity, name);
        View view = id == 0 ? null : shown(activity, v -> v.getId() == id);
        if (view == null) {
            view = shown(activity, v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(name));
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + activity);
        }
        return view;
    }

    private static View shown(Activity activity, Predicate<View> wanted) {
        return shown(activity.getWindow().getDecorView(), wanted);
    }

    /** A view on the screen (the pages beside a pager's are laid out too, off it). */
    private static View shown(View view, Predicate<View> wanted) {
        if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An id of the app, or of the framework with "android:". */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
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
