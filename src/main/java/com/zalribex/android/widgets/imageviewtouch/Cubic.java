/*
 * Cubic ease-out curve: gives start at time 0 and start+end at duration.
 */
package com.zalribex.android.widgets.imageviewtouch;

public class Cubic {
    static public float easeOut(float time, float start, float end, float duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }
}
