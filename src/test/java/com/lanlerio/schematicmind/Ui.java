/*
 * Drives the Robolectric main looper and feeds made-up input to activities and dialogs, so tests
 * act as a user would. The dialog helpers idle the main looper before looking for the latest
 * dialog, so a dialog shown by posted work already exists, and idle again after a click so its
 * handlers have run. The touch helpers send MotionEvents to the activity's decor view and advance
 * the looper clock between events, so time-based gesture detection sees real gaps. find and texts
 * walk a view tree depth first.
 */
package com.lanlerio.schematicmind;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does in the tests: taps dialog buttons and items, types into dialogs.
 */
public final class Ui {

    private Ui() {
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first means a dialog posted by the last action is already the latest one.
     */
    public static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void clickItem(int item) {
        // The item is the position in the latest dialog's item list, counted from 0.
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    public static void clickButton(int which) {
        // The argument is one of AlertDialog's BUTTON_ constants.
        dialog().getButton(which).performClick();
        idle();
    }

    /** Types the text into the dialog's first text field and presses its positive button. */
    public static void type(String text) {
        // The latest dialog must hold an EditText, because find returns null when there is none.
        find(dialog().getWindow().getDecorView(), android.widget.EditText.class).setText(text);
        clickButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** The centre of the view on the screen. */
    public static int[] centre(View view) {
        int[] point = new int[2];
        view.getLocationOnScreen(point);
        // Integer halves, so a view at (10, 50) that is 101 by 40 gives (60, 70).
        return new int[]{point[0] + view.getWidth() / 2, point[1] + view.getHeight() / 2};
    }

    /**
     * Down time of the last ACTION_DOWN, shared by every later event of that gesture; a gesture
     * must start with ACTION_DOWN or it reuses the previous one's time.
     */
    private static long down;

    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            down = now;
        }
        MotionEvent event = MotionEvent.obtain(down, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Moves the main looper's clock forward by millis and runs what falls due, so uptimeMillis
     * advances between events.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    public static void tap(Activity activity, int[] point) {
        touch(activity, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(activity, MotionEvent.ACTION_UP, point[0], point[1]);
        // 400 ms is longer than the platform's default 300 ms double-tap timeout, so the tap is
        // reported as a single tap.
        wait(400);
    }

    public static void doubleTap(Activity activity, int[] point) {
        touch(activity, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(activity, MotionEvent.ACTION_UP, point[0], point[1]);
        // The second tap starts 100 ms after the first, within the double-tap timeout.
        wait(100);
        tap(activity, point);
    }

    public static void longPress(Activity activity, int[] point) {
        touch(activity, MotionEvent.ACTION_DOWN, point[0], point[1]);
        // Held for 1000 ms, past the default long-press timeout of 500 ms.
        wait(1000);
        touch(activity, MotionEvent.ACTION_UP, point[0], point[1]);
        idle();
    }

    /** Drags one finger in ten steps. */
    public static void drag(Activity activity, int[] from, int dx, int dy) {
        touch(activity, MotionEvent.ACTION_DOWN, from[0], from[1]);
        for (int step = 1; step <= 10; step++) {
            wait(10);
            // Float division keeps fractions: dx -80 at step 3 gives -24.0; step 10 lands on the
            // full offset.
            touch(activity, MotionEvent.ACTION_MOVE, from[0] + dx * step / 10f, from[1] + dy * step / 10f);
        }
        touch(activity, MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy);
        idle();
    }

    /** Two fingers around the centre move apart from the distance start to end. */
    public static void pinch(Activity activity, int[] centre, int start, int end) {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // First finger down, second finger down (pointer index 1 set in the action's index bits),
        // three moves, second finger up, first finger up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        // With start 180 and end 300 this gives 180, 180, 220, 260, 300, 300, 300.
        int[] distances = {start, start, start + (end - start) / 3, start + 2 * (end - start) / 3, end, end, end};
        for (int step = 0; step < actions.length; step++) {
            // Only the first and last events carry one pointer; the others carry both fingers.
            int count = step == 0 || step == actions.length - 1 ? 1 : 2;
            MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                points[i] = new MotionEvent.PointerCoords();
                // Finger 0 sits half the distance left of the centre and finger 1 half right:
                // centre x 160 and distance 180 give 70 and 250.
                points[i].x = centre[0] + (i == 0 ? -distances[step] : distances[step]) / 2f;
                points[i].y = centre[1];
            }
            wait(10);
            // Two pointers, meta and button state 0, precision 1, and device, edge flags, source
            // and flags all 0.
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), actions[step], count, fingers,
                    points, 0, 0, 1, 1, 0, 0, 0, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * Pre-order search: returns the view itself when it matches, else the first match among its
     * descendants, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that a view tree shows, one after another. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Buttons and EditTexts count as TextViews too, and hidden or empty views are included,
        // each followed by a line break.
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
