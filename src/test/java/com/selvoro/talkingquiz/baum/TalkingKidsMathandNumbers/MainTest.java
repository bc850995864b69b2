/*
 * Drives the app's launcher activity under Robolectric through whole sessions and checks what it
 * shows, says and plays. Each test begins with start(), which tears down any earlier activity and
 * launches afresh, so one test can check what survives a relaunch. The app acts from other
 * threads, so checks of speech, sounds and the answer panel first wait in real time through
 * waitFor. Helpers read the expected question and answer from the raw quiz file, whose lines hold
 * question, spoken answer and "true" or "false" separated by "|||", and every "-" is expected to
 * be spoken as " minus ".
 */
package com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers;

import static com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers.Start.launch;
import static com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers.Start.speech;
import static com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private ActivityController<? extends Activity> controller;
    private Activity main;

    /**
     * Stops the previous controller before launching, so a second call in one test acts as a full
     * relaunch; main always points at the newest activity.
     */
    private Activity start() throws Exception {
        stop();
        controller = launch();
        main = controller.get();
        return main;
    }

    /**
     * Walks the activity through pause, stop and destroy in lifecycle order, so no test leaves a
     * running activity behind.
     */
    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Compares the resource id the drawable was inflated from, such as R.drawable.quiz1, rather
     * than the images themselves.
     */
    private int drawable(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String lastSaid() {
        final List<String> said = speech().getSpokenTextList();
        // Returns "" when nothing has been said yet, so callers can compare without a null check.
        return said.isEmpty() ? "" : said.get(said.size() - 1);
    }

    /** Waits for the app to say something new, and returns it. */
    private String nextSaid() throws InterruptedException {
        // Counts utterances rather than comparing text, so a repeated sentence still counts as
        // new; if nothing comes within waitFor's limit, the old utterance is returned and the
        // caller's assertion fails.
        final int before = speech().getSpokenTextList().size();
        waitFor(() -> speech().getSpokenTextList().size() > before);
        return lastSaid();
    }

    private List<String> raw(int id) throws Exception {
        final List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(main.getResources().openRawResource(id)))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The quiz line of the question on screen: question, answer said aloud, and "true" or "false". */
    private String[] shownQuestion() throws Exception {
        for (String line : raw(R.raw.quiz)) {
            // Requires "|||" right after the question, so a question that is the prefix of
            // another, such as "2+2" against "2+20", cannot match the wrong line.
            if (line.startsWith(text(R.id.TextViewMainTalk) + "|||")) {
                // split takes a regular expression, hence the escaped pipes; index 0 is the
                // question, 1 the answer said aloud, 2 the solution.
                return line.split("\\|\\|\\|");
            }
        }
        throw new AssertionError("not a quiz question: " + text(R.id.TextViewMainTalk));
    }

    /** Waits for the next question and its answers, and returns the question's quiz line. */
    private String[] askedQuestion() throws Exception {
        // Waits for speech first and the answer panel second, so the question on screen is the one
        // just spoken.
        nextSaid();
        waitFor(() -> visible(R.id.FrameLayoutQuizAnswer));
        assertTrue(visible(R.id.FrameLayoutQuizAnswer));
        final String[] question = shownQuestion();
        assertEquals(question[0].replaceAll("-", " minus "), lastSaid());
        return question;
    }

    private void answer(boolean yes) {
        main.findViewById(yes ? R.id.ImageViewMainQuizYes : R.id.ImageViewMainQuizNo).performClick();
    }

    /** Asserts that the app says one of the reactions in the array, followed by the answer where one is given. */
    private void assertSays(int reactions, String[] answerOf) throws InterruptedException {
        final String said = nextSaid();
        final String answer = answerOf == null ? ""
                : " " + main.getString(R.string.responseAnswer) + " " + answerOf[1].replaceAll("-", " minus ");
        // Whatever precedes the tail must equal one entry of the array exactly, so a reaction with
        // extra words fails.
        assertTrue(said, said.endsWith(answer) && Arrays.asList(main.getResources().getStringArray(reactions))
                .contains(said.substring(0, said.length() - answer.length())));
    }

    @Test
    public void startRaisesTheVolumeOpensInfoOnceAndShowsTheScore() throws Exception {
        final AudioManager audio = (AudioManager) start().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                >= audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100);
        assertEquals(Info.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(visible(R.id.LinearLayoutMainHighscore) && visible(R.id.LinearLayoutMainAd));
        assertEquals("Highscore: 0", text(R.id.TextViewMainHighscore));
        assertEquals("Points: 0", text(R.id.TextViewMainHighscoreCurrent));
        assertEquals(R.drawable.quiz1, drawable(R.id.ImageViewMainTypeQuiz));

        // The second launch starts no activity, so the app remembers across a destroy and relaunch
        // that Info was shown.
        start();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void louderVolumeStays() throws Exception {
        final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        final int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets the maximum before launch, so the assertion proves the app does not lower a volume
        // that is already loud enough.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        start();
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rightAnswersScoreAndPraiseAWrongOneFoldsTheScoreIntoTheHighscore() throws Exception {
        start();
        // Reads the private field by its name, so renaming that field breaks this test.
        final SoundPool sounds = ReflectionHelpers.getField(main, "soundPool");
        int points = 0;
        boolean rightYes = false, rightNo = false;
        // Answers rightly until both a right "yes" and a right "no" have occurred; points < 200
        // caps the loop at 20 questions, after which the check below fails.
        while (!(rightYes && rightNo) && points < 200) {
            final String[] question = askedQuestion();
            final boolean solution = Boolean.parseBoolean(question[2]);
            answer(solution);
            // Each right answer is worth 10 points, and the highscore follows the points while
            // they exceed it.
            points += 10;
            assertFalse(visible(R.id.FrameLayoutQuizAnswer));
            assertEquals("Points: " + points, text(R.id.TextViewMainHighscoreCurrent));
            assertEquals("Highscore: " + points, text(R.id.TextViewMainHighscore));
            // A right "no" also says the answer; a right "yes" only praises.
            assertSays(R.array.responseAnswerTrue, solution ? null : question);
            rightYes |= solution;
            rightNo |= !solution;
        }
        assertTrue(rightYes && rightNo);
        waitFor(() -> shadowOf(sounds).wasResourcePlayed(R.raw.t0));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.t0));

        final String[] question = askedQuestion();
        // A wrong answer resets the points to 0 while the highscore keeps the sum reached, and the
        // reaction is followed by the answer.
        answer(!Boolean.parseBoolean(question[2]));
        assertEquals("Points: 0", text(R.id.TextViewMainHighscoreCurrent));
        assertEquals("Highscore: " + points, text(R.id.TextViewMainHighscore));
        assertSays(R.array.responseAnswerFalse, question);
        waitFor(() -> shadowOf(sounds).wasResourcePlayed(R.raw.f0));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.f0));
    }

    @Test
    public void stoppingCutsTheSpeechAndTheQuizGoesOnOnlyWhenStartedAgain() throws Exception {
        start();
        answer(Boolean.parseBoolean(askedQuestion()[2]));
        nextSaid();
        controller.pause().stop();
        // The engine reports the utterance that onStop cut off, as a real one does.
        speech().getUtteranceProgressListener().onStop("0", true);
        final int said = speech().getSpokenTextList().size();
        // Nothing new is expected, so waitFor runs to its 10 s limit before the count is compared.
        waitFor(() -> speech().getSpokenTextList().size() > said);
        assertEquals(said, speech().getSpokenTextList().size());

        // After restart and resume a new question must be asked again.
        controller.restart().resume();
        askedQuestion();
    }

    @Test
    public void highscoreIsBackAfterARestart() throws Exception {
        start();
        answer(Boolean.parseBoolean(askedQuestion()[2]));
        start();
        // 10 from the one right answer survives the relaunch; the points start over at 0.
        assertEquals("Highscore: 10", text(R.id.TextViewMainHighscore));
        assertEquals("Points: 0", text(R.id.TextViewMainHighscoreCurrent));
    }

    @Test
    public void tvModeTalksLineAfterLineUntilTheQuizComesBack() throws Exception {
        start();
        final List<String> tv = new ArrayList<>();
        for (String line : raw(R.raw.tv)) {
            // Turns each tv line into what the app says: the marker becomes "..." and "-" becomes
            // " minus ".
            tv.add(line.replaceAll("KAUFCOMPAUSE", "...").replaceAll("-", " minus "));
        }
        main.findViewById(R.id.ImageViewMainTypeTV).performClick();
        assertEquals(R.drawable.quiz0, drawable(R.id.ImageViewMainTypeQuiz));
        assertEquals(R.drawable.tv1, drawable(R.id.ImageViewMainTypeTV));
        // INVISIBLE, not GONE, is checked here because visible() would be false for either.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.LinearLayoutMainHighscore).getVisibility());
        // Two utterances in a row must come from the tv file, with no answer panel shown between
        // them.
        for (int i = 0; i < 2; i++) {
            assertTrue(tv.contains(nextSaid()));
            assertFalse(visible(R.id.FrameLayoutQuizAnswer));
        }

        main.findViewById(R.id.ImageViewMainTypeQuiz).performClick();
        assertEquals(R.drawable.quiz1, drawable(R.id.ImageViewMainTypeQuiz));
        assertEquals(R.drawable.tv0, drawable(R.id.ImageViewMainTypeTV));
        assertTrue(visible(R.id.LinearLayoutMainHighscore));
        askedQuestion();
    }

    @Test
    public void menuOpensInfoAndTheMarketAndCloses() throws Exception {
        start();
        // Consumes the Info activity opened on first launch, so the next read returns the menu's
        // intent.
        shadowOf(main).getNextStartedActivity();
        assertEquals(3, shadowOf(main).getOptionsMenu().size());

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_info));
        final Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(Info.class.getName(), info.getComponent().getClassName());
        // Exact equality: the intent carries FLAG_ACTIVITY_NO_HISTORY and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, info.getFlags());

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_more));
        final Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Options.LINK_MARKET, more.getDataString());

        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_close));
        assertTrue(main.isFinishing());
    }

    @Test
    public void infoShowsTheTitleAndHowToPlay() {
        // setup() runs create, start and resume, so the layout is inflated before the texts are
        // read.
        final Activity info = Robolectric.buildActivity(Info.class).setup().get();
        assertEquals(info.getString(R.string.info_title), ((TextView) info.findViewById(R.id.TextViewInfoTitle)).getText().toString());
        assertEquals(info.getString(R.string.info_text), ((TextView) info.findViewById(R.id.TextViewInfoText)).getText().toString());
    }

    @Test
    public void speaksGermanOnlyOnAGermanDeviceWithAGermanVoice() throws Exception {
        // The default locale is restored in finally, so later tests in the same JVM keep it.
        final Locale device = Locale.getDefault();
        try {
            start();
            assertEquals(Locale.US, speech().getCurrentLanguage());
            Locale.setDefault(Locale.GERMAN);
            start();
            assertEquals(Locale.US, speech().getCurrentLanguage());
            // A German device with no German voice still gets US; only once German availability is
            // registered does the engine report Locale.GERMAN.
            ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
            start();
            assertEquals(Locale.GERMAN, speech().getCurrentLanguage());
        } finally {
            Locale.setDefault(device);
        }
    }
}
