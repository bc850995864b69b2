package com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Userparameter fuer die Webservices
 *
 * User parameters for the web services
 */

public class UserInfos {

    /**
     * Returns the app's version, the device language and the Android version as URL query pairs
     * joined by "&amp;", each value URL-encoded.
     *
     * @param context
     */

    public static StringBuilder UserParams(Context context) {

        // No leading "&": callers append it after their own pairs, e.g.
        // "...&rating=3&version=1.0&language=en&android=13".
        final StringBuilder params = new StringBuilder();

        // The one-argument encode uses the platform's default charset.
        params.append("version=").append(URLEncoder.encode(context.getString(R.string.app_version)));
        params.append("&language=").append(URLEncoder.encode(Locale.getDefault().getLanguage()));
        params.append("&android=").append(URLEncoder.encode(Build.VERSION.RELEASE));

        return params;

    }

}
