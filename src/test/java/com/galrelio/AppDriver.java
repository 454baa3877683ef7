/*
 * Keeps its own back stack of ActivityController objects, front first, and a parallel deque
 * holding the request that opened each; the two always change together and stay index-aligned.
 * launch opens the launcher with request code -1, and settle, until and waitFor alternate between
 * running the main looper and step, which opens what the app started and removes what finished.
 * click and tap act on the front activity and settle briefly afterwards; texts and screenshot read
 * what it shows.
 */
package com.galrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric the way Android does: the manifest's launcher activity first, then every
 * activity the app starts, in front of the one that started it; a finished activity goes and hands its
 * result back. The main looper runs in steps of simulated time while background threads get real time.
 */
public final class AppDriver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * step reads each entry's request code to decide whether the finished activity owes a result.
     */
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
    /**
     * Every intent the app started, including implicit ones never opened.
     */
    public final List<Intent> started = new ArrayList<>();

    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(new ShadowActivity.IntentForResult(launcher, -1, null));
        return front();
    }

    public Activity front() {
        ActivityController<? extends Activity> top = stack.peek();
        return top == null ? null : top.get();
    }

    /** Runs the app for ms of simulated time, opening and closing activities as the app asks. */
    public void settle(long ms) {
        // Simulated time advances in 50 ms slices, rounding up: settle(120) runs three slices, 150
        // ms, and settle(0) runs none.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives background threads a chance to post work before the
                // next slice.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            step();
        }
    }

    /** Settles until an activity of the given class is in front, or fails after ms (simulated and real). */
    public <T extends Activity> T waitFor(Class<T> type, long ms) {
        until(() -> type.isInstance(front()), ms);
        if (!type.isInstance(front())) {
            throw new AssertionError("expected " + type.getSimpleName() + " in front, found " + front());
        }
        return type.cast(front());
    }

    /** Settles until the condition holds, giving the app ms of simulated time and as much real time. */
    public boolean until(BooleanSupplier condition, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        // The condition is tested before any settling, so one already true returns at once without
        // running the app.
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            // Both budgets must be spent before giving up, so a slow real thread still gets ms of
            // wall time.
            if (t >= ms && System.currentTimeMillis() > deadline) {
                return false;
            }
            settle(50);
        }
        return true;
    }

    private void step() {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            started.add(next.intent);
            // Intents without a component, such as implicit ones, are only recorded, since no
            // class can be built for them.
            if (next.intent.getComponent() != null && !bringBack(next.intent)) {
                open(next);
            }
        }
        // Every finishing activity goes, wherever it stands, and hands its result to the one below it.
        List<ActivityController<? extends Activity>> controllers = new ArrayList<>(stack);
        List<ShadowActivity.IntentForResult> intents = new ArrayList<>(requests);
        // Taken after this step's opens, so the restart at the end fires only when the finishing
        // pass uncovered an older activity.
        ActivityController<? extends Activity> top = stack.peek();
        for (int i = 0; i < controllers.size(); i++) {
            ActivityController<? extends Activity> done = controllers.get(i);
            if (!done.get().isFinishing()) {
                continue;
            }
            ShadowActivity.IntentForResult request = intents.remove(i);
            // After the removal and i--, index i + 1 is the activity that stood just below the
            // finished one.
            controllers.remove(i--);
            if (done == top) {
                // Only the top is resumed; the others were stopped when something opened over
                // them, so they go straight to destroy.
                done.pause().stop();
            }
            done.destroy();
            // Only requests with a code of 0 or more get a result, so the launcher's -1 never
            // does, and the bottom activity has nothing below to answer.
            if (i + 1 < controllers.size() && request.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(done.get());
                shadowOf(controllers.get(i + 1).get()).receiveResult(request.intent, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
        }
        stack.clear();
        stack.addAll(controllers);
        requests.clear();
        requests.addAll(intents);
        if (!stack.isEmpty() && stack.peek() != top) {
            stack.peek().restart().resume();
        }
    }

    /**
     * CLEAR_TOP for an activity in the stack finishes the activities above it, as Android does; with SINGLE_TOP
     * the activity itself stays and gets the intent, without it the activity goes too and is created anew.
     */
    private boolean bringBack(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return false;
        }
        for (ActivityController<? extends Activity> controller : stack) {
            if (!controller.get().isFinishing() && controller.get().getComponentName().equals(intent.getComponent())) {
                // Iteration runs from the top, so everything met before the match is above it and
                // gets finished; step removes them after this call.
                for (ActivityController<? extends Activity> above : stack) {
                    if (above == controller) {
                        break;
                    }
                    above.get().finish();
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                    controller.get().finish();
                    // False makes step open a fresh instance on top; the old one is removed in the
                    // same step's finishing pass.
                    return false;
                }
                controller.newIntent(intent);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void open(ShadowActivity.IntentForResult request) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
            ActivityController<? extends Activity> top = stack.peek();
            if (top != null) {
                top.pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, request.intent);
            stack.push(controller);
            requests.push(request);
            // setup runs create, start, resume and visible; activities it starts are picked up by
            // the next step.
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public void click(int id) {
        View view = front().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " in " + front());
        }
        view.performClick();
        settle(200);
    }

    /** Taps the window of the activity in front at (x, y) and lets the app run on. */
    public void tap(float x, float y) {
        View root = front().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, so the tap has zero length and never counts as a
            // long press.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        settle(100);
    }

    /** The texts of the visible text views (buttons included) of the activity in front. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(front().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view hides its whole subtree, even visible children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons and edit fields count, being TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the window of the activity in front into a PNG (needs GraphicsMode NATIVE). */
    public void screenshot(String path) throws IOException {
        View root = front().getWindow().getDecorView();
        // At least 1 by 1, since createBitmap rejects a zero size before the window is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
