/*
 * Shows a rating screen where each press of the send button posts the stars and text to a web
 * service on a background thread, then picks the next step from ratingType. In mode 1, four or
 * more stars offer a dialog that opens the app's store page, while fewer stars switch the screen
 * to mode 2. Mode 2 hides the stars and clears the text so the user can write a comment. A second
 * send posts that comment and closes the activity, and the close button finishes it at any time.
 * onCreate builds the user parameters and host label once, and sendRating reads them later.
 */
package com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Das Bewertungsmenue
 */
public class Rating extends Activity {
    
    /**
     * Members
     */
    private TextView textViewIntro;
    private RatingBar ratingBar;
    private EditText editText;
    private Button button;
    private Button buttonClose;
    private TextView textViewComment;
    /**
     * Starts at 1 for a star rating. Only the send handler sets it to 2, after a rating under
     * four. It is also sent as the type value of each request.
     */
    private int ratingType = 1;
    private Context context = this;
    /**
     * Appended as given as the query tail of every request, after the final "&".
     */
    private StringBuilder PARAM_URL;
    /**
     * Used as the first host label of the rating service URL.
     */
    private String appNameUrl;
    
    
 /**
  * (non-Javadoc)
  * @see android.app.Activity#onCreate(android.os.Bundle)
  */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating);
        
        // Elementbezuege holen
        textViewIntro = (TextView) findViewById(R.id.TextViewRatingIntro);
        ratingBar = (RatingBar) findViewById(R.id.RatingBarRating);
        editText = (EditText) findViewById(R.id.EditTextRating);
        button = (Button) findViewById(R.id.ButtonRatingSend);
        buttonClose = (Button) findViewById(R.id.ButtonRatingClose);
        textViewComment = (TextView) findViewById(R.id.TextViewRatingComment);

        // Holen der Userparameter
        PARAM_URL = UserInfos.UserParams(this);
        // Applikationsnamen fuer Webservices Url
        appNameUrl = getString(R.string.app_name).toLowerCase().replaceAll("[^a-z0-9]", "");

        // Button Click setzen
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Senden der Bewertung
                sendRating(ratingType);
                
                // sendRating has already run with the old ratingType, so the request is type 1
                // here or type 2 in the else branch.
                if (ratingType == 1) {
                    // Bewertung fuer Google Play
                    if (ratingBar.getRating() >= 4) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setMessage(getString(R.string.rating_text_market))
                               .setCancelable(true)
                               .setPositiveButton(getString(R.string.all_yes), new DialogInterface.OnClickListener() {
                                   // Accepting opens the store page but leaves this activity open;
                                   // only declining finishes it.
                                   public void onClick(DialogInterface dialog, int id) {

                                       // Markt oeffnen
                                       startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id=" + context.getPackageName())));
                                   }
                               })
                               .setNegativeButton(getString(R.string.all_no), new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       dialog.cancel();
                                       finish();
                                   }
                               });
                        AlertDialog alert = builder.create();
                        alert.show();

                    // Bewertung als Kommentar
                    } else {
                        // After this switch, the next press of send goes to the outer else, sends
                        // type 2 and finishes.
                        ratingType = 2;

                        // Elemente anpassen
                        ratingBar.setVisibility(View.GONE);
                        textViewComment.setVisibility(View.GONE);
                        textViewIntro.setText(R.string.rating_text_intro2);
                        // sendRating already copied the old text, so clearing it here cannot
                        // change the request in flight.
                        editText.setText("");
                    }
                } else {
                    finish();
                }
            }
        });
        
        // Button Click setzen
        buttonClose.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Senden der Bewetrung / Kommentar
     * 
     * @param paramType
     */
    protected void sendRating(final int paramType) {
        // Text and star count are read here, when the button is pressed, before the click handler
        // empties the field.
        final String text = editText.getText().toString();
        // The cast truncates, so 3.5 stars is sent as 3. In mode 2 the hidden bar keeps its last
        // value, so the comment request repeats that count.
        final int rating = (int)ratingBar.getRating();
        // Runs the network call off the UI thread; nothing reports a result back to the screen.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Every exception, such as a refused connection or a timeout, is caught and
                // dropped, so a failed send is silent and the screen flow carries on.
                try {
                    // Only the comment text is URL-encoded;
                    // PARAM_URL is appended as given after the final "&". appNameUrl keeps only
                    // lowercase letters and digits so it forms a valid host label, e.g. "Talking
                    // Kids" becomes "talkingkids".
                    URL url = new URL("http://" + appNameUrl + ".android.rating-service.example/android/rating/talking.pl?type=" + paramType + "&text=" + URLEncoder.encode(text) + "&rating=" + rating + "&" + PARAM_URL);

                    URLConnection conn = url.openConnection();
                    // Only the connect timeout is set to 3000 ms; the read timeout stays at the
                    // URLConnection default.
                    conn.setConnectTimeout(3000);
                    conn.setUseCaches(false);
                    conn.connect();

                    // getInputStream makes the request happen. The response body is never read,
                    // only closed.
                    InputStream is = conn.getInputStream();
                    is.close();

                } catch (MalformedURLException e) {

                } catch (IOException e) {

                } catch (Exception e) {
                }
            }
        };
        thread.start();
    }
}
