/*
 * Plain anime record; every field has a default, so the no-argument constructor builds an empty
 * one.
 */
package com.obvolin.animeonline110821.model

import java.util.ArrayList

data class MyAnime(
    var title: String = "",
    val subTitle: String = "",
    var url: String = "",
    var urlEpisode: String = "",
    var urlIframe: String = "",
    var urlPlay: String = "",
    var img: String = "",
    var summary: String = "",
    val episodes: ArrayList<MyAnime> = arrayListOf(),
    var isWatched: Boolean = false,
    val imgLarge: String = "",
    val idImage: String = "",
    var update_time: String = "",
) {
    /**
     * Copies only title, url and img; all other fields keep their defaults, including update_time.
     */
    constructor(myAnime: MyAnime) : this() {
        title = myAnime.title
        url = myAnime.url
        img = myAnime.img
    }
}
