/*
 * The README's start command (PLAN.md §3): the stand-in server starts, Robolectric creates the app
 * from its manifest, and the system stand-in (Host) launches the launcher activity and runs the
 * main looper. The screen reached is printed with its texts and drawn to target/start.png.
 * Run with: mvn -q test -Dtest=Start
 * The user's input, as the host delivers it, may follow in -Dstart.do="step; step; …", each step
 * one of: type <view id> <text>, tap <view id or shown text>, hold <view> <ms> (pressed that long),
 * drag <view> <dx> (slowly, by dx pixels to the right), menu <menu item id>, drawer (a swipe from the
 * left edge opens it), swipe (to the next page of the pager shown), back, wait <ms>; the screen,
 * with the dialogs shown over it, is printed 2 s after each (-Dstart.step.ms). A view is looked up
 * in the dialogs first.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The stand-in server is up before Robolectric creates the app, whose SDK calls it at once. */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        // The user has allowed the permissions that the app's manifest asks for.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Host host = new Host();
        host.launch();
        host.run(Long.getLong("start.ms", 4000));
        System.out.println("\n=== Screen ===\n" + host.describe() + "\n");
        for (String step : System.getProperty("start.do", "").split(";")) {
            if (!step.trim().isEmpty()) {
                act(host, step.trim().split(" ", 3));
                host.run(Long.getLong("start.step.ms", 2000));
                System.out.println("=== " + step.trim() + " ===\n" + host.describe() + "\n");
            }
        }
        draw(host.current());
    }

    private static void act(Host host, String[] step) {
        Activity activity = host.current();
        switch (step[0]) {
            case "type":
                ((EditText) find(host, step[1])).setText(step.length > 2 ? step[2] : "");
                break;
            case "tap":
                View view = find(host, step.length > 2 ? step[1] + " " + step[2] : step[1]);
                // The innermost view that takes clicks gets the tap; a row of a list that takes none
                // is tapped through its list, as a touch on it is.
                for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
                    if (child.isClickable()) {
                        child.performClick();
                        return;
                    }
                    if (child.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) child.getParent();
                        int position = list.getPositionForView(child);
                        list.performItemClick(child, position, list.getItemIdAtPosition(position));
                        return;
                    }
                }
                view.performClick();
                break;
            case "hold":
                View button = find(host, step[1]);
                long down = SystemClock.uptimeMillis();
                touch(button, MotionEvent.ACTION_DOWN, down, 0);
                host.run(Long.parseLong(step[2]));
                touch(button, MotionEvent.ACTION_UP, down, 0);
                break;
            case "drag":
                // Ten moves 20 ms apart, then the finger rests 200 ms before it lifts: a drag, no fling.
                View dragged = find(host, step[1]);
                float dx = Float.parseFloat(step[2]);
                long start = SystemClock.uptimeMillis();
                touch(dragged, MotionEvent.ACTION_DOWN, start, 0);
                for (int i = 1; i <= 10; i++) {
                    host.run(20);
                    touch(dragged, MotionEvent.ACTION_MOVE, start, dx * i / 10);
                }
                host.run(200);
                touch(dragged, MotionEvent.ACTION_MOVE, start, dx);
                touch(dragged, MotionEvent.ACTION_UP, start, dx);
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(activity, step[1]));
                break;
            case "drawer":
                ((DrawerLayout) shown(host, DrawerLayout.class::isInstance)).openDrawer(GravityCompat.START, false);
                break;
            case "swipe":
                ViewPager pager = (ViewPager) shown(host, ViewPager.class::isInstance);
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

    /** A touch at the view's middle, dx to the right of it, of the gesture begun at down. */
    private static void touch(View view, int action, long down, float dx) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, view.getWidth() / 2f + dx, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The shown view of that id name, else the first shown one whose text it is. */
    private static View find(Host host, String name) {
        int id = id(host.current(), name);
        View view = id == 0 ? null : shown(host, v -> v.getId() == id);
        if (view == null) {
            view = shown(host, v -> v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(name));
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + host.current());
        }
        return view;
    }

    /** A view of the newest dialog shown that has one, else of the activity. */
    private static View shown(Host host, Predicate<View> wanted) {
        List<Dialog> dialogs = host.dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = shown(dialogs.get(i).getWindow().getDecorView(), wanted);
            if (found != null) {
                return found;
            }
        }
        return shown(host.current().getWindow().getDecorView(), wanted);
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
