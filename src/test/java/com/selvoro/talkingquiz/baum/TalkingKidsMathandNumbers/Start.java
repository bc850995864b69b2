package com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Starts the app under Robolectric, the host here: launches the launcher activity of the manifest as
 * Android does, lets it run until it has asked its first question, and prints what the screen shows
 * and what the app said. It is no test (surefire's patterns leave it out): `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Launches the activity that the manifest names as launcher, with the intent that a home screen sends,
     * and reports the speech engine ready, as a bound engine does (Robolectric's stand-in never does).
     */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        final Context context = RuntimeEnvironment.getApplication();
        // The intent a home screen sends; null, and so a NullPointerException below, if the
        // manifest names no launcher activity.
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // The engine is created during setup and Robolectric never calls onInit, so this must come
        // after setup() or the app never speaks.
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return controller;
    }

    /** Main acts on Timer threads: waits real time, up to 10 s, running what they post, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 100 ms come to about 10 s; on timeout it returns quietly and the callers'
        // asserts report it.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            // Runs what the Timer threads posted to the main looper meanwhile.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The speech engine that the app created last, with what it said. */
    static ShadowTextToSpeech speech() {
        // The last instance, so after a relaunch this is the new activity's engine.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void start() throws Exception {
        final Activity main = launch().get();
        // Waits for a second sentence before printing.
        waitFor(() -> speech().getSpokenTextList().size() > 1);
        // Assumes the first start opens an activity over the main one; without one this throws.
        System.out.println("Opened over it on the first start: " + shadowOf(main).getNextStartedActivity().getComponent());
        System.out.println("The screen shows:");
        printTexts(main.getWindow().getDecorView());
        System.out.println("The app said: " + speech().getSpokenTextList());
    }

    private static void printTexts(View view) {
        // isShown skips hidden views; TextView subclasses such as buttons are printed too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
