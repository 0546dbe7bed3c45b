/*
 * Holds the app's fixed colors as packed Compose color longs, all assigned when the class loads:
 * stroke in its declaration, the rest in the static block, and then the capitalized and suffixed
 * aliases, which copy those values because static initializers run in textual order. Accent has no
 * color of its own and equals text. The instance getters, with and without the _0d7_KjU suffix,
 * read the same static fields, so INSTANCE carries no state of its own.
 */
package ru.welvonia.tv.ui;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Fixed colors stored as packed longs and set once at class load.
 */
public final class Palette {
    public static final int $stable = 0;
    /**
     * INSTANCE is built first in class initialization; its constructor reads no colors, so the
     * fields still being unset at that point has no effect.
     */
    public static final Palette INSTANCE = new Palette();
    public static final long background;
    public static final long card;
    public static final long cardFocused;
    public static final long surface;
    public static final long surfaceHigh;
    /**
     * Set by its own initializer, so it already holds its value when the static block runs.
     */
    public static final long stroke = ColorKt.Color(452984831);
    public static final long text;
    public static final long muted;
    public static final long green;
    public static final long greenDeep;
    public static final long blue;
    public static final long red;
    public static final long amber;
    public static final long gold;
    public static final long youtube;
    public static final long focus;

    private Palette() {
    }

    static {
        // These arguments exceed Int.MAX_VALUE (2147483647), so they cannot pass through
        // Color's int overload without changing sign; stroke's value fits and uses the int
        // overload.
        background = ColorKt.Color(4278519564L);
        surface = ColorKt.Color(4279310372L);
        surfaceHigh = ColorKt.Color(4280034610L);
        card = ColorKt.Color(3758953244L);
        cardFocused = ColorKt.Color(4028771386L);
        text = ColorKt.Color(4294244090L);
        muted = ColorKt.Color(4287403946L);
        green = ColorKt.Color(4281262202L);
        greenDeep = ColorKt.Color(4279470410L);
        blue = ColorKt.Color(4282219519L);
        red = ColorKt.Color(4294921566L);
        amber = ColorKt.Color(4294948167L);
        gold = ColorKt.Color(4294428239L);
        youtube = ColorKt.Color(4294913325L);
        focus = ColorKt.Color(4294967295L);
    }

    /** The spellings the Kotlin screens read; after the static block, which sets the fields above. */
    public static final long Accent = text, Amber = amber, Background = background, Blue = blue, Card = card,
            Focus = focus, Gold = gold, Green = green, GreenDeep = greenDeep, Muted = muted, Red = red, Stroke = stroke,
            Text = text, amber_0d7_KjU = amber, greenDeep_0d7_KjU = greenDeep;

    /**
     * Each unsuffixed getter returns the same field as its _0d7_KjU counterpart; getAmber and
     * getAmber_0d7_KjU both read amber.
     */
    public final long getAmber() { return amber; }

    public final long getCard() { return card; }

    public final long getMuted() { return muted; }

    public final long getText() { return text; }

    public final long getAmber_0d7_KjU() {
        return amber;
    }

    public final long getBackground_0d7_KjU() {
        return background;
    }

    public final long getBlue_0d7_KjU() {
        return blue;
    }

    public final long getCard_0d7_KjU() {
        return card;
    }

    public final long getCardFocused_0d7_KjU() {
        return cardFocused;
    }

    public final long getFocus_0d7_KjU() {
        return focus;
    }

    public final long getGold_0d7_KjU() {
        return gold;
    }

    public final long getGreen_0d7_KjU() {
        return green;
    }

    public final long getGreenDeep_0d7_KjU() {
        return greenDeep;
    }

    public final long getMuted_0d7_KjU() {
        return muted;
    }

    public final long getRed_0d7_KjU() {
        return red;
    }

    public final long getStroke_0d7_KjU() {
        return stroke;
    }

    public final long getSurface_0d7_KjU() {
        return surface;
    }

    public final long getSurfaceHigh_0d7_KjU() {
        return surfaceHigh;
    }

    public final long getText_0d7_KjU() {
        return text;
    }

    public final long getYoutube_0d7_KjU() {
        return youtube;
    }
}
