/*
 * Shows one anime's image, decoded title and decoded summary, plus a native promo image when its
 * config conditions are met. Once the view is created, the promo is checked first and then the
 * host activity is told through a callback, if it implements one. The host can then call
 * showAnime, which needs the view to exist already.
 */
package com.obvolin.animeonline110821.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.model.config.data.PromoAds

class InfoFragment : Fragment() {

    private var listener: OnInfoViewCreateListener? = null

    /**
     * The host activity implements this to learn that the view exists and that showAnime can now
     * be called.
     */
    interface OnInfoViewCreateListener {
        fun onInfoViewCreated()
    }

    /**
     * Opens the promo's URL in a browser through the host activity. Nothing happens if the
     * fragment is detached.
     */
    private fun onPromoClick(promo: PromoAds.Promo, view: View) {
        activity?.let { it.openBrowser(promo.url) }
    }

    /**
     * Three early returns gate the promo. The image and its click handler are only set when all
     * three checks pass.
     */
    fun showPromo() {
        val cfg = MyApp.loadConfig(requireContext())
        if (cfg.getConfigAds().getConfigPromo().getPromoNative().icon == "") return

        // skipped when the promoted package is already installed
        val pkg = cfg.getConfigAds().getConfigPromo().getPromoNative().packagee
        if (isPackageInstalled(requireContext(), pkg)) return

        // the stored counter has to exceed the promo's threshold
        val step = cfg.getConfigAds().getConfigPromo().getPromoNative().getNumOfEpisode()
        val nextStep = SharedPrefs.helper.getInt(requireContext(), SharedPrefs.helper.totalEpisodeKey)
        // The counter must be strictly greater than the threshold. With a threshold of 5, a
        // counter of 5 returns early and a counter of 6 shows the promo.
        if (nextStep <= step) return

        val promo = cfg.getConfigAds().getConfigPromo().getPromoNative()
        requireView().findViewById<ImageView>(R.id.imgNative).loadImage(promo.icon)
        requireView().findViewById<ImageView>(R.id.imgNative).setOnClickListener { view ->
            onPromoClick(promo, view)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_info, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showPromo()
        // The listener is taken from the context on every view creation, so a host without the
        // interface gets no callback.
        if (context is OnInfoViewCreateListener) {
            listener = context as OnInfoViewCreateListener
        }
        listener?.onInfoViewCreated()
    }

    /**
     * A null anime passes null to the image loader and sets both texts to null.
     */
    fun showAnime(anime: MyAnime?) {
        requireView().findViewById<ImageView>(R.id.imgItem).loadImage(anime?.img)
        requireView().findViewById<TextView>(R.id.tvTitle)
            .text = anime?.title?.let { UrlCodec.decode(it) }
        requireView().findViewById<TextView>(R.id.tvSummary)
            .text = anime?.summary?.let { UrlCodec.decode(it) }
    }
}
