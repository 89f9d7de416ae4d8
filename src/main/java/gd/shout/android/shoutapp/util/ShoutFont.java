/*
 * Hands out the app's three Roboto typefaces, making each from its asset file on the first request
 * and keeping it in a static field for every later one. The getters are synchronized on the class,
 * so two threads asking at once still load a given font only once.
 */
package gd.shout.android.shoutapp.util;

import android.graphics.Typeface;

import gd.shout.android.shoutapp.ShoutApplication;

/**
 * The app's typefaces, loaded once from the font files in assets/fonts.
 */
public class ShoutFont {

    /**
     * Null until the matching getter first runs, and never set back to null afterwards.
     */
    private static Typeface robotoRegular;
    private static Typeface robotoLight;
    private static Typeface robotoMedium;

    public static synchronized Typeface robotoRegular() {
        if (robotoRegular == null) {
            robotoRegular = load("Roboto-Regular.ttf");
        }
        return robotoRegular;
    }

    public static synchronized Typeface robotoLight() {
        if (robotoLight == null) {
            robotoLight = load("Roboto-Light.ttf");
        }
        return robotoLight;
    }

    public static synchronized Typeface robotoMedium() {
        if (robotoMedium == null) {
            robotoMedium = load("Roboto-Medium.ttf");
        }
        return robotoMedium;
    }

    private static Typeface load(String fileName) {
        return Typeface.createFromAsset(ShoutApplication.context().getAssets(), "fonts/" + fileName);
    }
}
