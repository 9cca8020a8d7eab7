package kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obvolin.animeonline110821.model.MyAnime

/** True when the system reports a connected network; false without a context. */
fun isNetworkAvailable(context: Context?): Boolean {
    val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    @Suppress("DEPRECATION")
    return manager?.activeNetworkInfo?.isConnected == true
}

/** Starts cls with the anime as Gson JSON in the "anime" extra, which every receiver parses. */
fun Activity.startActivityWithAnime(cls: Class<*>, anime: MyAnime?) {
    val intent = Intent(this, cls)
    intent.putExtra("anime", Gson().toJson(anime))
    startActivity(intent)
}

fun Activity.startActivityWithExtras(cls: Class<*>, extras: Bundle) {
    val intent = Intent(this, cls)
    intent.putExtras(extras)
    startActivity(intent)
}

fun Context.openBrowser(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

fun isPackageInstalled(context: Context, packageName: String): Boolean {
    return try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/** The "anime" extra parsed back into a MyAnime. */
fun Activity.getAnimeExtra(): MyAnime =
    Gson().fromJson(intent.getStringExtra("anime"), MyAnime::class.java)

fun ImageView.loadImage(url: String?) {
    Glide.with(this).load(url).into(this)
}

/** Gives the toolbar's title view the Oswald Bold face that TextViewOswaldBold uses. */
fun Toolbar.applyTitleTypeface() {
    val typeface = Typeface.createFromAsset(context.assets, "fonts/Oswald_Bold.ttf")
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is TextView && child.text == title) {
            child.typeface = typeface
        }
    }
}
