package com.obvolin.animeonline110821.agvideo

import android.app.Activity
import android.content.Context
import kotlin.InterstitialAdsUtil

/**
 * One per app: what the video screen calls as it hands over its ad listener, pauses and resumes.
 */
class AdController private constructor() {
    fun setListener(listener: InterstitialAdsUtil.AdCloseListener?) {
    }

    fun onPause() {
    }

    fun onResume(activity: Activity) {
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
