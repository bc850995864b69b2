package com.selvoro.talkingquiz.baum.TalkingKidsMathandNumbers;

/**
 * Alle Einstellungen für die App
 *
 * All Settings for the App
 *
 */

public class Options {

    /**
     *
     * Rückgabe-Link des Menüs
     *
     * Return Link of the Menu
     *
     */

    protected static final String LINK_MARKET = "market://search?q=pub:\"Sample Games Studio\"";

}
