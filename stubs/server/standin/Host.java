/*
 * Stand-in for the Android system's activity manager, on Robolectric (the app's host here): it
 * launches the launcher activity, runs the main looper, starts the activities that the app starts,
 * hands their results back and keeps the task's back stack. Intents for other apps are kept in
 * `external`.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public final class Host {

    private static final long STEP_MS = 10;

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private final List<Entry> mStack = new ArrayList<>();
    /** Intents that no activity of the app answers (dial, mail, choosers…), in order. */
    public final List<Intent> external = new ArrayList<>();

    /** Starts the launcher activity as the system does, and runs until the app is idle. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        run(0);
        return current();
    }

    public Activity current() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /** Runs the main looper for that long on its clock, following what the app starts and finishes. */
    public void run(long ms) {
        for (long t = 0; ; t += STEP_MS) {
            shadowMainLooper().idle();
            follow();
            if (t >= ms) {
                return;
            }
            shadowMainLooper().idleFor(Duration.ofMillis(STEP_MS));
            sleep();
        }
    }

    /** Runs until the condition holds, at most timeoutMs of the looper's clock. */
    public void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        for (long t = 0; !condition.call(); t += STEP_MS) {
            if (t > timeoutMs) {
                throw new AssertionError("timed out on " + describe());
            }
            run(STEP_MS);
        }
    }

    public <T extends Activity> T waitFor(final Class<T> type) throws Exception {
        runUntil(() -> type.isInstance(current()), 30_000);
        return type.cast(current());
    }

    /** The user presses back. */
    public void back() {
        current().onBackPressed();
        run(0);
    }

    /** The app goes to the background, as with the home button. */
    public void background() {
        Entry top = mStack.get(mStack.size() - 1);
        top.controller.pause().stop();
        top.resumed = false;
        run(0);
    }

    /** The app comes back to the foreground. */
    public void foreground() {
        Entry top = mStack.get(mStack.size() - 1);
        top.controller.restart().resume();
        top.resumed = true;
        run(0);
    }

    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            ShadowActivity.IntentForResult next = nextStarted();
            if (next != null) {
                start(next.intent, next.requestCode);
                changed = true;
                continue;
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).controller.get().isFinishing()) {
                    finish(i);
                    changed = true;
                    break;
                }
            }
        }
    }

    private ShadowActivity.IntentForResult nextStarted() {
        Activity top = current();
        if (top != null) {
            return shadowOf(top).getNextStartedActivityForResult();
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1);
    }

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type = activityOf(intent);
        if (type == null) {
            external.add(intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                Entry entry = mStack.remove(mStack.size() - 1);
                if (entry.resumed) {
                    entry.controller.pause().stop();
                }
                entry.controller.destroy();
            }
        }
        Activity caller = current();
        // As on Android, the caller pauses, the new activity shows, and then the caller stops.
        Entry below = mStack.isEmpty() || !mStack.get(mStack.size() - 1).resumed ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            below.controller.pause();
            below.resumed = false;
        }
        mStack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), intent, requestCode, caller));
        if (below != null) {
            below.controller.stop();
        }
    }

    private void finish(int index) {
        Entry entry = mStack.remove(index);
        if (entry.resumed) {
            entry.controller.pause();
        }
        Activity finished = entry.controller.get();
        int resultCode = shadowOf(finished).getResultCode();
        Intent resultData = shadowOf(finished).getResultIntent();
        boolean wasTop = index == mStack.size();
        Entry top = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (wasTop && top != null && !top.controller.get().isFinishing()) {
            top.controller.restart();
        }
        if (entry.requestCode >= 0 && entry.caller != null && top != null && top.controller.get() == entry.caller) {
            shadowOf(entry.caller).receiveResult(entry.intent, resultCode, resultData);
        }
        if (wasTop && top != null && !top.controller.get().isFinishing()) {
            top.controller.resume();
            top.resumed = true;
        }
        // As on Android, the finished activity stops once the one below it shows.
        if (entry.resumed) {
            entry.controller.stop();
        }
        entry.controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityOf(Intent intent) {
        ComponentName component = intent.getComponent();
        Application app = RuntimeEnvironment.getApplication();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The dialogs shown over the activity shown, oldest first. */
    public List<Dialog> dialogs() {
        Activity activity = current();
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** The activity shown and its visible texts, one per line, then each dialog shown over it. */
    public String describe() {
        Activity activity = current();
        if (activity == null) {
            return "(no activity)";
        }
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        if (activity.getTitle() != null) {
            out.append(" — ").append(activity.getTitle());
        }
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : dialogs()) {
            out.append("\n Dialog");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    public static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('\n').append("  ").append(((TextView) view).getText());
        }
        if (view instanceof TextView && ((TextView) view).getError() != null) {
            out.append('\n').append("  ! ").append(((TextView) view).getError());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
