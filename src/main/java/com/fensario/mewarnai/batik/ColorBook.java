/*
 * Application subclass that only runs the default startup and adds nothing.
 */
package com.fensario.mewarnai.batik;

import android.app.Application;

public class ColorBook extends Application {

    @Override
    public void onCreate() {

        super.onCreate();
    }
}
