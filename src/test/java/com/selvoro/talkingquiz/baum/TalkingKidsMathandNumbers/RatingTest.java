/*
 * Checks the rating screen's two steps and the exact request each send makes. Before each test a
 * local HTTP server records every request URI in a queue and answers 200 with no body; the JVM's
 * proxy properties route the activity's requests there, so the whole URL arrives as the URI. Tests
 * set stars and text, press send, then take one request from the queue and compare it; type 1
 * marks the first step, type 2 the comment step. After each test the properties are cleared and
 * the server stopped.
 */
package com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rating's requests go, through the JVM's proxy setting, to a listener of the test's own on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Activity rating;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Set before the activity is built, so every send in a test goes through the local server.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        rating = Robolectric.buildActivity(Rating.class).setup().get();
    }

    @After
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    private void send(float stars, String text) {
        ((RatingBar) rating.findViewById(R.id.RatingBarRating)).setRating(stars);
        ((EditText) rating.findViewById(R.id.EditTextRating)).setText(text);
        rating.findViewById(R.id.ButtonRatingSend).performClick();
    }

    private void assertSent(int type, String text, int stars) throws InterruptedException {
        // Expects type, text, stars and then the user parameters: version 1.0, language en and the
        // running Android release.
        assertEquals("http://talkingkidsmathandnumbers.android.rating-service.example/android/rating/talking.pl?type=" + type
                + "&text=" + text + "&rating=" + stars + "&version=1.0&language=en&android=" + Build.VERSION.RELEASE,
                requests.poll(5, TimeUnit.SECONDS));
    }

    private boolean shown(int id) {
        return rating.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void fewStarsLeadToTheCommentStepWhoseTextIsSentAndCloses() throws Exception {
        send(3, "Nice game");
        // Three stars send type 1 and the text URL-encoded, a space becoming "+".
        assertSent(1, "Nice+game", 3);
        assertEquals(rating.getString(R.string.rating_text_intro2), ((TextView) rating.findViewById(R.id.TextViewRatingIntro)).getText().toString());
        // The comment step hides the bar and its label, empties the field and leaves the activity
        // open.
        assertFalse(shown(R.id.RatingBarRating) || shown(R.id.TextViewRatingComment));
        assertEquals("", ((EditText) rating.findViewById(R.id.EditTextRating)).getText().toString());
        assertFalse(rating.isFinishing());

        ((EditText) rating.findViewById(R.id.EditTextRating)).setText("More animals & colours");
        rating.findViewById(R.id.ButtonRatingSend).performClick();
        // The second send is type 2, keeps the 3 stars, encodes "&" as "%26" and finishes the
        // activity.
        assertSent(2, "More+animals+%26+colours", 3);
        assertTrue(rating.isFinishing());
    }

    @Test
    public void theTextIsSentAsTypedThoughTheCommentStepEmptiesTheField() throws Exception {
        // Sending races with the emptying of the field; twenty sends show a text read too late.
        for (int i = 0; i < 20; i++) {
            // A fresh activity each round, since a send moves the screen to the comment step; each
            // assertion consumes one queued request.
            rating = Robolectric.buildActivity(Rating.class).setup().get();
            send(2, "Too hard");
            assertSent(1, "Too+hard", 2);
        }
    }

    @Test
    public void fourStarsOrMoreAskToRateInTheStore() throws Exception {
        send(5, "");
        // An empty text is sent as "text=" with nothing after it.
        assertSent(1, "", 5);
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(rating.getString(R.string.rating_text_market), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + rating.getPackageName(), store.getDataString());
        // Accepting opens the store page for this package without closing the screen.
        assertFalse(rating.isFinishing());

        rating = Robolectric.buildActivity(Rating.class).setup().get();
        send(4, "Great");
        assertSent(1, "Great", 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the store dialog closes the screen.
        assertTrue(rating.isFinishing());
    }

    @Test
    public void closeButtonCloses() {
        rating.findViewById(R.id.ButtonRatingClose).performClick();
        assertTrue(rating.isFinishing());
    }
}
