package com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers;

import android.app.Activity;
import android.os.Bundle;

/**
 * Zeigt den Titel der App und wie man spielt.
 *
 * Shows the app's title and how to play; Back closes it.
 */

public class Info extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the layout's title and how-to-play texts; Back finishes it as usual.
        setContentView(R.layout.info);
    }

}
