// Stand-in for the TastyToast library (com.sdsmdg.tastytoast, not served by Maven Central): a
// plain android.widget.Toast with the text. The type (success, error, ...) only styled the
// original's toast, so here it changes nothing.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public final class TastyToast {

    public static final int LENGTH_LONG = 1;

    public static final int SUCCESS = 1;
    public static final int ERROR = 3;

    private TastyToast() {
    }

    /** Builds a toast with the message, shows it and returns it. */
    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg,
                length == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
