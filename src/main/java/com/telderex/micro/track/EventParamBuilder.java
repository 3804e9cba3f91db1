/*
 * Turns each argument into a string with String.valueOf and stores it under its position key, so
 * build("a", 3, null) gives p0 "a", p1 "3" and p2 "null".
 */
package com.telderex.micro.track;

import android.os.Bundle;

/** Packs event values as "p0", "p1", ... into the Bundle EventTrack.event takes. */
public class EventParamBuilder {
    public static Bundle build(Object... values) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < values.length; i++) {
            bundle.putString("p" + i, String.valueOf(values[i]));
        }
        return bundle;
    }
}
