package kotlin

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * URL helpers shared by the parsers, the players and the favorites upload.
 */
class UrlCodec {
    companion object {
        private const val KEPT = "-._~:/?&=#%"

        fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

        /**
         * Text that is not valid percent-encoding (a lone "%", as in "100% Pascal") comes back
         * unchanged.
         */
        fun decode(value: String): String = try {
            URLDecoder.decode(value, "UTF-8")
        } catch (e: IllegalArgumentException) {
            value
        }

        /**
         * Completes a scheme-relative "//host/x" with "https:" and encodes spaces.
         */
        fun toAbsoluteUrl(url: String): String {
            val absolute = if (url.startsWith("//")) "https:$url" else url
            return absolute.replace(" ", "%20")
        }

        fun toAbsoluteImageUrl(url: String): String = toAbsoluteUrl(url)

        /**
         * Percent-encodes every byte a URL may not hold as it is, keeping letters, digits and
         * "-._~:/?&=#%", so an already encoded URL stays the same.
         */
        fun encodeUrl(url: String): String {
            val out = StringBuilder()
            for (b in url.toByteArray(Charsets.UTF_8)) {
                val c = b.toInt().toChar()
                if (b >= 0 && (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c in KEPT)) {
                    out.append(c)
                } else {
                    out.append('%').append(String.format("%02X", b.toInt() and 0xFF))
                }
            }
            return out.toString()
        }

        /**
         * A url that has no scheme is taken as a path on domain.
         */
        fun withDomain(url: String, domain: String): String {
            if (url.startsWith("http://") || url.startsWith("https://")) return url
            return domain.removeSuffix("/") + "/" + url.removePrefix("/")
        }

        fun containsAny(url: String?, words: Array<String>): Boolean =
            url != null && words.any { url.contains(it) }
    }
}
