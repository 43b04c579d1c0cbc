// Stand-in for the image chooser library: it keeps the host application it is handed.
package com.likebamboo.imagechooser;

import android.app.Application;

public class ICApplication {

    static Application context;

    public static void setContext(Application application) {
        context = application;
    }
}
