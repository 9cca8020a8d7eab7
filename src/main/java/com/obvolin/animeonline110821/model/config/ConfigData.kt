/*
 * Top-level config model that Gson fills from JSON, holding the app, ads and site sections and
 * returning each through its own getter.
 */
package com.obvolin.animeonline110821.model.config

import com.obvolin.animeonline110821.model.config.data.ConfigAds
import com.obvolin.animeonline110821.model.config.data.ConfigApp
import com.obvolin.animeonline110821.model.config.data.ConfigSite
import com.google.gson.annotations.SerializedName

/**
 * Each section starts as a freshly built default object, so a JSON without that key still leaves
 * its getter returning an object with the section's defaults.
 */
class ConfigData {
    /**
     * Config App
     */
    @SerializedName("config_app")
    private val config_app: ConfigApp = ConfigApp()

    /**
     * Config Ads
     */
    @SerializedName("config_ads")
    private val config_ads: ConfigAds = ConfigAds()

    /**
     * Config Site
     */
    @SerializedName("config_site")
    private val config_site: ConfigSite = ConfigSite()

    fun getConfigAds(): ConfigAds {
        return config_ads
    }

    fun getConfigSite(): ConfigSite {
        return config_site
    }

    fun getConfigApp(): ConfigApp {
        return config_app
    }
}
