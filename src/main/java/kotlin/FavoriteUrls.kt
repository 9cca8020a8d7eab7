package kotlin

/**
 * Endpoints on the favorites host, which comes from the animeonline.favoritesHost setting (a
 * system property; https://favorites.example when it is not set). GetFavoriteLoader reads
 * listFavoriteUrl, and addListFavoriteUrl is exposed the same way.
 */
class FavoriteUrls {
    companion object {
        private const val GET_LIST_FAVORITE_URL = "/v1/data/getListFavorite.json"
        private const val ADD_LIST_FAVORITE_URL = "/v1/data/addListFavorite.json"
        private val host: String
            get() = System.getProperty("animeonline.favoritesHost", "https://favorites.example")

        // Getter methods for each URL
        val listFavoriteUrl: String
            get() = host + GET_LIST_FAVORITE_URL
        val addListFavoriteUrl: String
            get() = host + ADD_LIST_FAVORITE_URL
    }
}
