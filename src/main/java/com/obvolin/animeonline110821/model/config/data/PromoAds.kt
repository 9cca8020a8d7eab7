/*
 * Holds three promo slots, native, banner and dialog, each a Promo with a url, an icon, a package
 * and an episode count.
 */
package com.obvolin.animeonline110821.model.config.data

import com.google.gson.annotations.SerializedName

class PromoAds{
    class Promo{
        @SerializedName("url") val url: String = ""
        @SerializedName("icon") val icon: String = ""
        /**
         * package is a hard keyword in Kotlin, so the field uses another name while the annotation
         * keeps the JSON key package.
         */
        @SerializedName("package") val packagee: String = ""
        /**
         * Defaults to 5 when the JSON omits num_of_episode.
         */
        @SerializedName("num_of_episode") private val num_of_episode: Int = 5

        fun getNumOfEpisode(): Int = num_of_episode
    }
    @SerializedName("promo_native")
    private val promo_native: Promo = Promo()

    @SerializedName("promo_banner")
    private val promo_banner: Promo = Promo()

    @SerializedName("promo_dialog")
    private val promo_dialog: Promo = Promo()

    fun getPromoNative(): Promo{
        return promo_native
    }

    fun getPromoDialog(): Promo{
        return promo_dialog
    }

    fun getPromoBanner(): Promo{
        return promo_banner
    }
}
