/*
 * Holds the app status and info texts that Gson reads from JSON; a missing key keeps the defaults,
 * which are ONLINE and empty strings.
 */
package com.obvolin.animeonline110821.model.config.data

import com.google.gson.annotations.SerializedName

/**
 * Config App
 */
class ConfigApp{
    /**
     * app_status: status of the app
     */
    enum class AppStatus {
        /**
         * Gson matches the JSON string against these constant names, so app_status has to be
         * spelled exactly ONLINE, DEMO, UPDATE or MAINTENANCE.
         */
        ONLINE,
        DEMO,
        UPDATE,
        MAINTENANCE
    }

    /**
     * Variable for config app
     */
    @SerializedName("app_status")
    private val app_status: AppStatus = AppStatus.ONLINE
    @SerializedName("app_info_title")
    private val app_info_title = ""
    @SerializedName("app_info_desc")
    private val app_info_desc = ""
    @SerializedName("app_info_url")
    private val app_info_url = ""

    @SerializedName("app_img")
    private val app_img: String = ""

    /**
     * Getter for config app
     */
    fun getAppStatus(): AppStatus{
        return app_status
    }

    fun getAppInfoTitle(): String{
        return app_info_title
    }

    fun getAppInfoDesc(): String{
        return app_info_desc
    }

    fun getAppInfoUrl(): String{
        return app_info_url
    }
}
