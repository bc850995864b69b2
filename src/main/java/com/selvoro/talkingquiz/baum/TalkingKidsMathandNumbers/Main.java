/*
 * Runs a talking character that either asks yes/no quiz questions or reads out random lines,
 * speaking through TextToSpeech while stepping through frame-by-frame drawable animations.
 * onCreate finds animation frames and sounds by their resource names, loads quiz and line text
 * from raw resources, and wires the mode and answer buttons. onStart picks quiz mode and schedules
 * the first action, and onStop cancels the timers and releases the wake lock. Control cycles
 * runAction, then runQuiz or runTV, then playText, and on utterance completion either shows the
 * yes/no buttons or calls runAction again; checkAnswer plays a reaction animation whose end speaks
 * a response, which leads back to runAction. The fields type, stopAnimation and
 * animationShowPosition and the timer array are shared by these steps, with view changes posted to
 * the main thread through Handlers.
 */
package com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {

    /** Alle Preferences-Variablen */

    private SharedPreferences preferences;

    /**
     * Key of the flag that decides whether the info screen opens; it is read with default true and
     * set to false right after the first showing.
     */
    private static final String PREFERENCES_INFO_SHOW = "ShowInfo";

    /**
     * Key under which the best score is stored; setHighscore rewrites it on every call.
     */
    private static final String PREFERENCES_QUIZ_HIGHSCORE = "QuizHighscore";

    /** Typedef (Type) */

    private static final int TYPE_QUIZ = 0, TYPE_TV = 1;

    /** Alle Sound- und Animations-Pools */

    private SoundPool soundPool;
    /**
     * Id returned by the most recent soundPool.play, kept so stopSound can stop that stream; it is
     * written on a background thread in playSound.
     */
    private int streamId;

    /**
     * Sound ids index-aligned with animationPoolTrue and animationPoolFalse, so one random index
     * picks both an animation and its sound; -1 marks an animation without a sound.
     */
    private final ArrayList<Integer> soundPoolTrue = new ArrayList<Integer>();
    private final ArrayList<Integer> soundPoolFalse = new ArrayList<Integer>();

    /**
     * Each entry is one animation as a list of drawable ids in frame order, filled in onCreate
     * from the name prefixes a, s, t, f and q respectively.
     */
    private final ArrayList<ArrayList<Integer>> animationPoolAnim = new ArrayList<ArrayList<Integer>>();
    private final ArrayList<ArrayList<Integer>> animationPoolTalk = new ArrayList<ArrayList<Integer>>();
    private final ArrayList<ArrayList<Integer>> animationPoolTrue = new ArrayList<ArrayList<Integer>>();
    private final ArrayList<ArrayList<Integer>> animationPoolFalse = new ArrayList<ArrayList<Integer>>();
    private final ArrayList<ArrayList<Integer>> animationPoolQuestion = new ArrayList<ArrayList<Integer>>();

    /**
     * Alle Data-Pools
     */

    private final ArrayList<String> dataQuizText = new ArrayList<String>();
    /**
     * Quiz data is held in three parallel lists, so one index selects the question text, its
     * explanation and the expected yes/no answer.
     */
    private final ArrayList<String> dataQuizAnswer = new ArrayList<String>();
    private final ArrayList<Boolean> dataQuizSolution = new ArrayList<Boolean>();

    /**
     * One entry per line of the TV raw resource, spoken as-is in TV mode.
     */
    private final ArrayList<String> dataTV = new ArrayList<String>();

    /** Alle wichtigen Variablen */

    private Timer timer[] = new Timer[3];

    /**
     * Reaction phrases; checkAnswer picks one at random for each answer.
     */
    private String[] responseAnswerTrue, responseAnswerFalse;

    private TextToSpeech textToSpeech;

    /**
     * Held between onStart and onStop, so its isHeld state also tells the utterance callback
     * whether the activity is still started.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * currentHighscore grows by 10 per correct answer and is folded into highscore before any
     * reset; animationShowPosition is the next frame index of the running animation.
     */
    private int type, currentQuizQuestion, currentHighscore = 0, highscore,
            animationShowPosition;

    /**
     * When set, the frame timer stops at its next tick; it is set by utterance completion and
     * setType and cleared by each new playLayoutAnimation.
     */
    private boolean stopAnimation;

    /** Alle Views */

    private TextView[] textViewHighscore = new TextView[2];

    private ImageView[] imageViewType = new ImageView[2];

    /**
     * Index 0 is the yes button and index 1 the no button; both sit inside frameLayoutQuizAnswer.
     */
    private ImageView[] imageViewQuizAnswer = new ImageView[2];

    private ImageView imageViewAnimation;

    private TextView textViewTalk;

    private LinearLayout linearLayoutHighscore;

    private LinearLayout linearLayoutAd;

    /**
     * Holds the yes/no buttons and is visible only while a quiz question waits for an answer.
     */
    private FrameLayout frameLayoutQuizAnswer;

    /**
     * Wird aufgerufen, wenn die Activity gestartet wird.
     *
     * Initialisert alle Variablen beim Start der Activity.
     *
     * All Variables will be initialized when launching this class.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        imageViewAnimation = (ImageView) findViewById(R.id.ImageViewMainAnimation);

        textViewHighscore[0] = (TextView) findViewById(R.id.TextViewMainHighscore);
        textViewHighscore[1] = (TextView) findViewById(R.id.TextViewMainHighscoreCurrent);

        textViewTalk = (TextView) findViewById(R.id.TextViewMainTalk);

        // Indexed by the mode constants so setType can swap the active and inactive icons.
        imageViewType[TYPE_QUIZ] = (ImageView) findViewById(R.id.ImageViewMainTypeQuiz);
        imageViewType[TYPE_TV] = (ImageView) findViewById(R.id.ImageViewMainTypeTV);

        frameLayoutQuizAnswer = (FrameLayout) findViewById(R.id.FrameLayoutQuizAnswer);

        imageViewQuizAnswer[0] = (ImageView) findViewById(R.id.ImageViewMainQuizYes);
        imageViewQuizAnswer[1] = (ImageView) findViewById(R.id.ImageViewMainQuizNo);

        linearLayoutHighscore = (LinearLayout) findViewById(R.id.LinearLayoutMainHighscore);
        linearLayoutAd = (LinearLayout) findViewById(R.id.LinearLayoutMainAd);

        /** Object für "Wachbleiben" */

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock keeps the display on while the character talks; it is acquired
        // in onStart and released in onStop.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag");

        preferences = getSharedPreferences(getPackageName() + "_preferences",
                MODE_PRIVATE);

        responseAnswerTrue = getResources().getStringArray(R.array.responseAnswerTrue);
        responseAnswerFalse = getResources().getStringArray(R.array.responseAnswerFalse);

        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {

                    // German is chosen only when the device language is German and the engine
                    // reports exactly LANG_AVAILABLE; in every other case US English is used.
                    if (Locale.getDefault().getLanguage()
                            .equals(Locale.GERMAN.getLanguage())
                            && textToSpeech.isLanguageAvailable(Locale.GERMAN) == TextToSpeech.LANG_AVAILABLE) {
                        textToSpeech.setLanguage(Locale.GERMAN);
                    } else {
                        textToSpeech.setLanguage(Locale.US);
                    }

                    textToSpeech.setSpeechRate(1.2f);
                    textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);

                }

            }
        });

        /** Das sind die Anfänge der Animations-Dateinamen */

        final String[] ANIM_CAT = {"a", "s", "t", "f", "q"};
        // Caps both the animation number and the frame number, so each runs from 0 to at most 998.
        final int MAX_LENGHT = 999;

        // With a single stream, at most one SoundPool sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);

        // Each counter always equals the size of its pool, so add(counter, child) appends in
        // order.
        int cat_a = 0, cat_s = 0, cat_t = 0, cat_f = 0, cat_q = 0;

        /** Sucht alle Animationen und Sounds der nötigen Kategorie aus den Ressourcen heraus */

        for (String s : ANIM_CAT) {

            // Names are built as prefix + animation number + "_" + frame number, e.g. "t2_0",
            // "t2_1"; the inner loop stops at the first missing frame and the outer loop at the
            // first animation with no frame 0, so numbering must be contiguous: if a1_0 is
            // missing, a2 is never loaded.
            for (int p = 0; p < MAX_LENGHT; p++) {

                final ArrayList<Integer> animationPoolChild = new ArrayList<Integer>();

                for (int i = 0; i < MAX_LENGHT; i++) {

                    final int resIdImage = getResources().getIdentifier(s + p
                            + "_" + i, "drawable", getPackageName());

                    // getIdentifier returns 0 when no resource has that name.
                    if (resIdImage == 0) {
                        break;
                    }

                    animationPoolChild.add(resIdImage);

                }

                if (animationPoolChild.size() == 0) {
                    break;
                }

                if (s.equals(ANIM_CAT[0])) {
                    animationPoolAnim.add(cat_a++, animationPoolChild);
                } else if (s.equals(ANIM_CAT[1])) {
                    animationPoolTalk.add(cat_s++, animationPoolChild);
                } else if (s.equals(ANIM_CAT[2])) {

                    animationPoolTrue.add(cat_t++, animationPoolChild);

                    // The sound for reaction animation p is the raw resource named prefix + p,
                    // e.g. "t2" for animation t2.
                    final int resIdSound = getResources().getIdentifier(
                            s + p, "raw", getPackageName());

                    if (resIdSound > 0) {
                        soundPoolTrue.add(soundPool.load(this,
                                resIdSound, 1));
                    } else {
                        // The -1 placeholder keeps soundPoolTrue aligned by index with
                        // animationPoolTrue when a sound is missing; playSound skips it.
                        soundPoolTrue.add(-1);
                    }

                } else if (s.equals(ANIM_CAT[3])) {

                    animationPoolFalse.add(cat_f++, animationPoolChild);

                    final int resIdSound = getResources().getIdentifier(
                            s + p, "raw", getPackageName());

                    if (resIdSound > 0) {
                        soundPoolFalse.add(soundPool.load(this,
                                resIdSound, 1));
                    } else {
                        // Same placeholder rule as for the correct-answer sounds, keeping
                        // soundPoolFalse aligned with animationPoolFalse.
                        soundPoolFalse.add(-1);
                    }

                } else if (s.equals(ANIM_CAT[4])) {
                    animationPoolQuestion.add(cat_q++, animationPoolChild);
                }

            }

        }

        /** Liest alle notwendigen Texte in Variablen ein */

        final int[] DATA_CAT = {R.raw.quiz, R.raw.tv};

        // Quiz lines have the form text|||explanation|||true or false, e.g. "Is 3+3 seven?|||3+3
        // is six|||false" gives solution false; Boolean.valueOf yields true only for "true" in any
        // case, and a line with fewer than three fields throws at tmp[1] or tmp[2].
        for (int cat : DATA_CAT) {

            final InputStream inputStream = getResources().openRawResource(cat);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));

            // A read error is swallowed; lines read before it stay in the lists.
            try {

                String line;

                while ((line = reader.readLine()) != null) {

                    if (cat == R.raw.quiz) {

                        final String[] tmp = line.split("\\|\\|\\|");
                        dataQuizText.add(tmp[0]);
                        dataQuizAnswer.add(tmp[1]);
                        dataQuizSolution.add(Boolean.valueOf(tmp[2]));

                    } else if (cat == R.raw.tv) {
                        dataTV.add(line);
                    }

                }

                inputStream.close();

            } catch (IOException e) {
            }

        }

        /** Wählt die Quizantwort */

        for (ImageView iView : imageViewQuizAnswer) {
            iView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The buttons are hidden before scoring, so the same question cannot be
                    // answered twice.
                    frameLayoutQuizAnswer.setVisibility(View.GONE);

                    switch (v.getId()) {
                        case R.id.ImageViewMainQuizYes:
                            checkAnswer(true);
                            break;
                    }

                    switch (v.getId()) {
                        case R.id.ImageViewMainQuizNo:
                            checkAnswer(false);
                            break;
                    }

                }
            });
        }

        // Restores the stored best score; setHighscore(false) then shows both values without
        // clearing the current score.
        highscore = preferences.getInt(PREFERENCES_QUIZ_HIGHSCORE, 0);
        setHighscore(false);

        /** Wählt den Spiel-Modus */

        for (ImageView iView : imageViewType) {
            iView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap on the already active mode does nothing, so the running question or
                    // line is not restarted.
                    switch (v.getId()) {
                        case R.id.ImageViewMainTypeQuiz:

                            if (type == TYPE_TV) {
                                setType(TYPE_QUIZ);
                            }

                            break;
                        case R.id.ImageViewMainTypeTV:

                            if (type == TYPE_QUIZ) {
                                setType(TYPE_TV);
                            }

                            break;
                    }

                }
            });
        }

        /** Reguliert die Lautstärke */

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The minimum is 80 percent of the maximum, truncated by integer division: with a maximum
        // of 15 it is 12, so a current volume of 7 is raised to 12.
        final int volumeMin = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100;

        if (volumeCurrent < volumeMin) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeMin, AudioManager.FLAG_PLAY_SOUND);
        }

        /** Startet den Info-Dialog */

        if (preferences.getBoolean(PREFERENCES_INFO_SHOW, true)) {

            final Intent intent = new Intent(this, Info.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);

            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREFERENCES_INFO_SHOW, false);
            editor.commit();

        }

        /** Zeigt die Werbung erst nach dem Info Dialog */

        linearLayoutAd.setVisibility(View.VISIBLE);

    }

    /**
     * Wird aufgerufen, wenn die Activity sichtbar wird.
     */

    @Override
    public void onStart() {
        super.onStart();

        // Resets the view to the first frame of the first idle animation.
        imageViewAnimation.setImageResource(R.drawable.a0_0);

        // Every start is in quiz mode, and setType also resets the current score.
        type = TYPE_QUIZ;
        setType(type);

        wakeLock.acquire();

        // setType already scheduled an action after 500 ms, but runAction cancels timer[1], so
        // only this 3500 ms delay remains.
        runAction(3500);

    }

    /**
     * Wird aufgerufen, wenn die Activity minimiert oder geschlossen wird.
     */

    @Override
    public void onStop() {
        super.onStop();

        // Discards a question still waiting for an answer; onStart asks a new one.
        frameLayoutQuizAnswer.setVisibility(View.GONE);
        stopSound();

        // Cancels the pending mode action and the frame animation; entries never assigned are null
        // and skipped.
        for (Timer t : timer) {

            if (t != null) {
                t.cancel();
            }

        }

        // Released after stopSound, so the completion handler that runs later sees the lock not
        // held and schedules nothing.
        wakeLock.release();

    }

    /**
     * Wird aufgerufen, wenn die Activity vollständig geschlossen wird.
     *
     * SoundPool and TTS will be released and the highscore saved, when closing the application.
     */

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the sound pool and the speech engine, then folds the current score into the
        // best score and stores it.
        soundPool.release();

        textToSpeech.shutdown();
        setHighscore(false);

    }

    /**
     * Text wird mittels TTS gelesen und gleichzeitig die Animation ausgeführt.
     *
     * <br>
     *
     * Ein KAUFCOMPAUSE in einem String ist für nichts weiter als eine Pause.
     *
     * @param text
     * @param nextAnimation
     */

    public void playText(final String text, final ArrayList<Integer> nextAnimation) {

        // A random talk animation loops until the utterance completes and sets stopAnimation.
        playLayoutAnimation(animationPoolTalk.get(new Random()
                .nextInt(animationPoolTalk.size())), true, "");

        final String textPrint = text.replaceAll("KAUFCOMPAUSE", "");
        // The pause marker becomes "..." in speech and vanishes from the display, and "-" is
        // spoken as " minus ", so "7-2" is shown as "7-2" but spoken "7 minus 2".
        final String textAudio = text.replaceAll("KAUFCOMPAUSE", "...").replaceAll("-", " minus ");

        // Created on the calling thread, which is the main thread for every caller, so posted work
        // can touch views.
        final Handler handler = new Handler();
        final Thread thread = new Thread() {

            @Override
            public void run() {

                // The listener is replaced on every call, so only the latest text decides what
                // follows completion.
                textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                    @Override
                    public void onUtteranceCompleted(String utteranceId) {

                        stopAnimation = true;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // An utterance cut off by onStop completes too: while the activity
                                // is stopped (its wake lock released) nothing follows; onStart
                                // starts the mode again.
                                if (!wakeLock.isHeld()) {
                                    return;
                                }

                                // A quiz question with a follow-up animation shows the answer
                                // buttons and loops that animation until checkAnswer; TV lines and
                                // answer responses hide the text and schedule the next action
                                // after 2 seconds.
                                if (type == TYPE_QUIZ
                                        && nextAnimation != null) {

                                    frameLayoutQuizAnswer.setVisibility(View.VISIBLE);
                                    playLayoutAnimation(nextAnimation, true, "");

                                } else {

                                    textViewTalk.setVisibility(View.GONE);
                                    runAction(2000);

                                }

                            }
                        });

                    }
                });

                final HashMap<String, String> params = new HashMap<String, String>();
                // The engine reports utterance completion only when an utterance id is set, so
                // without this the cycle would never advance.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "0");
                // QUEUE_FLUSH drops any utterance still queued or speaking.
                textToSpeech.speak(textAudio, TextToSpeech.QUEUE_FLUSH,
                        params);

            }
        };
        thread.start();

        // The text is shown at once, while speech starts on the background thread.
        textViewTalk.setText(textPrint);
        textViewTalk.setVisibility(View.VISIBLE);

    }

    /**
     * Eine Animation wird ausgeführt.
     *
     * @param animationPool
     *
     * @param loop
     *            <br>
     *
     * Bei true läuft die Animation in einer Schleife, bis eine neue Animation gestartet wird; bei false endet sie
     * nach dem letzten Bild.
     *
     * @param text
     *            <br>
     *
     * Dieser Text wird nach dem Ende der Animation gesprochen und angezeigt.
     */

    public void playLayoutAnimation(final ArrayList<Integer> animationPool,
                                    final boolean loop, final String text) {

        // Only one frame animation runs at a time; starting a new one cancels the previous timer.
        if (timer[2] != null) {
            timer[2].cancel();
        }

        animationShowPosition = 0;
        stopAnimation = false;

        final Handler handler = new Handler();

        timer[2] = new Timer();
        // Shows a frame immediately and then every 150 ms; e.g. a 4-frame non-looping animation
        // shows frames 0 to 3 at 0, 150, 300 and 450 ms and stops at the 600 ms tick.
        timer[2].schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (animationShowPosition >= animationPool.size()) {

                            if (loop) {
                                animationShowPosition = 0;
                            } else {
                                stopAnimation = true;
                            }

                        }

                        if (!stopAnimation) {

                            try {
                                imageViewAnimation.setImageResource(animationPool.get(animationShowPosition++));

                            } catch (ArrayIndexOutOfBoundsException e) {
                            }

                        } else {

                            // Stopping also stops any sound and speech, so a reaction sound lasts
                            // at most as long as its animation.
                            timer[2].cancel();

                            stopSound();

                            // An empty text means nothing follows; idle, talk and question
                            // animations pass an empty text.
                            if (!text.equals("")) {
                                playText(text, null);
                            }

                        }

                    }
                });
            }
        }, 0, 150);

    }

    /**
     * Ein Sound wird abgespielt.
     *
     * @param position
     */

    public void playSound(final int position) {

        // Negative ids are the placeholders for animations without a sound.
        if (position > -1) {

            final Thread thread = new Thread() {
                @Override
                public void run() {

                    // Plays once at full volume and normal rate; the stream id is saved for
                    // stopSound.
                    streamId = soundPool.play(position, 1, 1, 1, 0, 1);

                }
            };
            thread.start();

        }

    }

    /**
     * Stoppt alle Sounds
     */

    public void stopSound() {

        textToSpeech.stop();
        soundPool.stop(streamId);

    }

    /**
     * Setzt eine bestimmte Art des Spieles.
     *
     * @param type
     */

    public void setType(final int type) {

        // Cancels any scheduled action so the old mode cannot fire after the switch.
        if (timer[1] != null) {
            timer[1].cancel();
        }

        this.type = type;

        textViewTalk.setVisibility(View.GONE);
        stopSound();
        // Stops the current frame animation at its next tick; runAction below starts the idle
        // animation.
        stopAnimation = true;

        // Switching mode ends the current run: the score is folded into the best score and reset
        // to 0.
        setHighscore(true);

        if (type == TYPE_QUIZ) {

            imageViewType[TYPE_QUIZ].setImageResource(R.drawable.quiz1);
            imageViewType[TYPE_TV].setImageResource(R.drawable.tv0);

            linearLayoutHighscore.setVisibility(View.VISIBLE);

        } else if (type == TYPE_TV) {

            imageViewType[TYPE_QUIZ].setImageResource(R.drawable.quiz0);
            imageViewType[TYPE_TV].setImageResource(R.drawable.tv1);

            // INVISIBLE keeps the score area's layout space, unlike GONE used for the answer
            // buttons.
            linearLayoutHighscore.setVisibility(View.INVISIBLE);
            frameLayoutQuizAnswer.setVisibility(View.GONE);

        }

        runAction(500);

    }

    /**
     * Aktiviert den aktuellen Modus.
     *
     * @param timerWait
     */

    public void runAction(long timerWait) {

        // The idle animation loops until the scheduled action starts talking.
        playIdle();

        if (timer[1] != null) {
            timer[1].cancel();
        }

        final Handler handler = new Handler();

        timer[1] = new Timer();
        // The mode is read when the timer fires, not when it is scheduled, so a switch in between
        // takes effect.
        timer[1].schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (type == TYPE_QUIZ) {
                            runQuiz();
                        } else if (type == TYPE_TV) {
                            runTV();
                        }

                    }
                });
            }
        }, timerWait);

    }

    /**
     * Startet das Quiz.
     */

    public void runQuiz() {

        // Questions are picked independently at random, so repeats can occur; Random.nextInt
        // throws if the quiz or question-animation pool is empty.
        currentQuizQuestion = new Random().nextInt(dataQuizText.size());
        playText(dataQuizText.get(currentQuizQuestion), animationPoolQuestion.get(new Random().nextInt(animationPoolQuestion.size())));

    }

    /**
     * Startet das TV-Programm.
     */

    public void runTV() {
        // A random line is spoken with no follow-up animation, so completion schedules the next
        // line after 2 seconds.
        playText(dataTV.get(new Random().nextInt(dataTV.size())), null);
    }

    /**
     * Prüft die Antwort und gibt eine Antwort aus.
     *
     * @param answer
     */

    public void checkAnswer(boolean answer) {

        /** Stimmt die Antwort */

        textViewTalk.setVisibility(View.GONE);

        // A correct answer adds 10 points: three right in a row give 30.
        if (dataQuizSolution.get(currentQuizQuestion) == answer) {

            currentHighscore = currentHighscore + 10;

            // The same random index selects the animation and its sound from the aligned pools.
            final int animation = new Random().nextInt(animationPoolTrue.size());

            // For questions whose expected answer is no, the praise is followed by the explanation
            // text; for yes-questions only the praise is spoken.
            if (!dataQuizSolution.get(currentQuizQuestion)) {

                playLayoutAnimation(animationPoolTrue.get(animation), false,
                        responseAnswerTrue[new Random().nextInt(responseAnswerTrue.length)]
                                + " " + getString(R.string.responseAnswer)
                                + " " + dataQuizAnswer.get(currentQuizQuestion));

            } else {

                playLayoutAnimation(animationPoolTrue.get(animation), false,
                        responseAnswerTrue[new Random().nextInt(responseAnswerTrue.length)]);

            }

            playSound(soundPoolTrue.get(animation));

        } else {

            // The run's score is folded into the best score before being reset: a current 40 with
            // best 30 makes the best 40 and the current 0.
            if (currentHighscore > highscore) {
                highscore = currentHighscore;
            }

            currentHighscore = 0;

            final int animation = new Random().nextInt(animationPoolFalse.size());

            playLayoutAnimation(animationPoolFalse.get(animation), false, responseAnswerFalse[new Random().nextInt(responseAnswerFalse.length)] + " "
                    + getString(R.string.responseAnswer) + " "
                    + dataQuizAnswer.get(currentQuizQuestion));

            playSound(soundPoolFalse.get(animation));

        }

        // Refreshes both score texts and stores the best score.
        setHighscore(false);

    }

    /**
     *
     * Setzt den Highscore bzw. den aktuellen Punktestand.
     *
     * @param resetHighscore
     */

    public void setHighscore(boolean resetHighscore) {

        // The best score never decreases, and it is updated before any reset so a run's points are
        // not lost.
        if (currentHighscore > highscore) {
            highscore = currentHighscore;
        }

        if (resetHighscore) {
            currentHighscore = 0;
        }

        // Both format strings take a single integer.
        textViewHighscore[0].setText(String.format(getString(R.string.highscore_title), highscore));
        textViewHighscore[1].setText(String.format(getString(R.string.highscorecurrent_title),
                currentHighscore));

        /** Schreibt Highscore */

        final SharedPreferences.Editor editor = preferences.edit();

        // commit writes synchronously on every call, including each answer.
        editor.putInt(PREFERENCES_QUIZ_HIGHSCORE, highscore);
        editor.commit();

    }

    public void playIdle() {
        // Always loops the first idle animation, which must exist under the name prefix a and
        // number 0.
        playLayoutAnimation(animationPoolAnim.get(0), true, "");
    }

    /**
     * Öffnet das Menü.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Startet bestimmte Aktionen beim Klicken auf einen Menüpunkt.
     *
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only handled items return true; others report the selection as not consumed.
        boolean menuReturn = false;

        switch (item.getItemId()) {
            case R.id.menu_close:

                menuReturn = true;

                finish();
                break;
            case R.id.menu_info:

                menuReturn = true;

                final Intent intent = new Intent(this, Info.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                break;
            case R.id.menu_more:

                menuReturn = true;

                // Opens the store search link kept in Options through an ACTION_VIEW intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Options.LINK_MARKET)));
                break;
        }

        return menuReturn;

    }

}
