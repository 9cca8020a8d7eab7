// Stand-in for the loading-view library (com.github.loadingview, not served by Maven Central):
// a dialog showing a spinning ProgressBar. LoadingDialog.get(activity).show() puts it up and
// returns it; hide() takes it down.
package com.github.loadingview;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

public final class LoadingDialog {

    private final Activity activity;
    private final Dialog dialog;

    private LoadingDialog(Activity activity) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
    }

    /** A new, not yet shown, loading dialog for the activity. */
    public static LoadingDialog get(Activity activity) {
        return new LoadingDialog(activity);
    }

    /** Shows the dialog unless the activity is already going away; returns this dialog. */
    public LoadingDialog show() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
        return this;
    }

    /** Dismisses the dialog if it is showing. */
    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
