/*
 * Holds the Unity Ads appid and inter strings, both empty unless the JSON supplies them.
 */
package com.obvolin.animeonline110821.model.config.data

import com.google.gson.annotations.SerializedName

/**
 * Class Unity Ads
 */
class Unityads{
    @SerializedName("appid")
    val appid: String = ""
    @SerializedName("inter")
    val inter: String = ""
}
