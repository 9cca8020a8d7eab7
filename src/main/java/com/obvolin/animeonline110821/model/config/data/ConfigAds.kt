/*
 * Groups the three ad-network config blocks that Gson reads from JSON and hands each one out
 * through a getter.
 */
package com.obvolin.animeonline110821.model.config.data

import com.google.gson.annotations.SerializedName

/**
 * Ads config
 */
class ConfigAds{
    /**
     * The annotation sets the JSON key, so config_unity is read from config_unityads and
     * config_promo from config_promoads.
     */
    @SerializedName("config_unityads")
    private val config_unity = Unityads()

    @SerializedName("config_ironsourceads")
    private val config_ironsourceads = IronsourceAds()

    @SerializedName("config_promoads")
    private val config_promo = PromoAds()

    fun getConfigUnity(): Unityads{
        return config_unity
    }

    fun getConfigPromo(): PromoAds{
        return config_promo
    }

    fun getConfigIronsourceAds(): IronsourceAds{
        return config_ironsourceads
    }
}
