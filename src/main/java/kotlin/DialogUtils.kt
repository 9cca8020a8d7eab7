/*
 * Shows the app's alert dialogs and puts IronSource banners into a layout. Each dialog function
 * builds an AlertDialog, wires the caller's listeners to its buttons and shows it at once. The
 * update dialog cannot be cancelled, so only its button closes it. The rate dialog first reads the
 * rated flag through SharedPrefs, and the promo dialog shows an image loaded by Glide.
 */
package kotlin

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.ImageView
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout

/** The app's dialogs. */
class DialogUtils {
    companion object {
        fun showUpdateDialog(
            activity: Activity, title: String, message: String, button: String,
            listener: DialogInterface.OnClickListener
        ) {
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, listener)
                .show()
        }

        /** Not shown once the rated flag (rateKey) is set. */
        fun showRateDialog(
            activity: Activity,
            onRate: DialogInterface.OnClickListener,
            onLater: DialogInterface.OnClickListener
        ) {
            // A missing flag reads as false, so the dialog keeps coming back until something
            // stores rateKey as true.
            if (SharedPrefs.helper.getBoolean(activity, SharedPrefs.helper.rateKey)) return
            AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("Do you enjoy the app? Please rate it.")
                .setPositiveButton("Rate", onRate)
                .setNegativeButton("Later", onLater)
                .show()
        }

        fun showPromoDialog(
            activity: Activity, imageUrl: String,
            onOk: DialogInterface.OnClickListener,
            onCancel: DialogInterface.OnClickListener
        ) {
            val image = ImageView(activity)
            // Glide fills the image later, so the dialog can open before the picture shows.
            image.loadImage(imageUrl)
            AlertDialog.Builder(activity)
                .setView(image)
                .setPositiveButton("OK", onOk)
                .setNegativeButton("Cancel", onCancel)
                .show()
        }
    }
}

/** Puts a new IronSource banner in the container, loads it and hands it back. */
class BannerLoader {
    fun load(activity: Activity, container: FrameLayout, onLoaded: (IronSourceBannerLayout) -> Unit) {
        val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)
        container.addView(banner)
        IronSource.loadBanner(banner)
        // Runs right after the load starts, without waiting for its result.
        onLoaded(banner)
    }
}
