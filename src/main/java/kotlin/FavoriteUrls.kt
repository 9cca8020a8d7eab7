package kotlin

/**
 * Fixed endpoints. GetFavoriteLoader reads listFavoriteUrl, and addListFavoriteUrl is exposed the
 * same way.
 */
class FavoriteUrls {
    companion object {
        private const val GET_LIST_FAVORITE_URL =
            "https://favorites.example/v1/data/getListFavorite.json"
        private const val ADD_LIST_FAVORITE_URL =
            "https://favorites.example/v1/data/addListFavorite.json"

        // Getter methods for each URL
        val listFavoriteUrl: String
            get() = GET_LIST_FAVORITE_URL
        val addListFavoriteUrl: String
            get() = ADD_LIST_FAVORITE_URL
    }
}
