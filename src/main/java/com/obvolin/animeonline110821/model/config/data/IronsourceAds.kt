package com.obvolin.animeonline110821.model.config.data

import com.google.gson.annotations.SerializedName

/**
 * Class Ironsource Ads
 *
 */
class IronsourceAds{
    /**
     * This is "" when the config lacks app_key, never null unless the JSON sends null.
     */
    @SerializedName("app_key")
    private val app_key: String = ""
    /**
     * @return Ironsource app key
     */
    fun getAppKey(): String{
        return app_key
    }

}
