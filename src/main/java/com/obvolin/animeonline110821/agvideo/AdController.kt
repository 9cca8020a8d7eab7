package com.obvolin.animeonline110821.agvideo

import android.app.Activity
import android.content.Context
import kotlin.InterstitialAdsUtil

/**
 * One per app: holds the video screen's ad listener and whether that screen is paused.
 */
class AdController private constructor() {
    private var listener: InterstitialAdsUtil.AdCloseListener? = null
    var isPaused = false
        private set

    fun setListener(listener: InterstitialAdsUtil.AdCloseListener?) {
        this.listener = listener
    }

    fun onPause() {
        isPaused = true
    }

    fun onResume(activity: Activity) {
        isPaused = false
    }

    companion object {
        private var instance: AdController? = null

        fun getInstance(context: Context): AdController {
            if (instance == null) {
                instance = AdController()
            }
            return instance!!
        }
    }
}
