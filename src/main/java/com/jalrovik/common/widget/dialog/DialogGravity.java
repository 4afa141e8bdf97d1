/*
 * Source-retained int annotation listing the gravity values the dialog builder's setGravity
 * accepts.
 */
package com.jalrovik.common.widget.dialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DialogGravity {
    int GRAVITY_LEFT = 0;
    int GRAVITY_CENTER = 1;
}
