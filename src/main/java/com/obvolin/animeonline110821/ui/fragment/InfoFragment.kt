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
import com.obvolin.animeonline110821.ViewIds
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.model.config.data.PromoAds
import kotlin.u522
import kotlin.u74e
import kotlin.u916
import kotlin.uf4d

/**
 * Shows an optional promo icon and the anime's image, title and summary, and tells the host
 * activity once its view exists.
 */
class InfoFragment : Fragment() {

    private var listener: OnInfoViewCreateListener? = null

    interface OnInfoViewCreateListener {
        fun onInfoViewCreated()
    }

    private fun onPromoClick(promo: PromoAds.Promo, view: View) {
        activity?.let { u916.উ(it, promo.url) }
    }

    fun showPromo() {
        val cfg = MyApp.loadConfig(requireContext())
        // Each early return happens before the image is loaded or the click listener is attached,
        // so a skipped promo leaves imgNative as inflated.
        if (cfg.configAds.promoAds.promoNative.icon == "") return

        // skipped when the promoted package is already installed
        val pkg = cfg.configAds.promoAds.promoNative.packagee
        if (u916.ॿ(requireContext(), pkg)) return

        // the stored counter has to exceed the promo's threshold
        val step = cfg.configAds.promoAds.promoNative.numOfEpisode
        val nextStep = u522.ॿ(requireContext(), u522.ബ())
        // The counter must be strictly greater. With a threshold of 3, the promo needs a counter
        // of 4 or more.
        if (nextStep <= step) return

        val promo = cfg.configAds.promoAds.promoNative
        u74e.ၕ(requireView().findViewById<ImageView>(ViewIds.imgNative), promo.icon)
        requireView().findViewById<ImageView>(ViewIds.imgNative).setOnClickListener { view ->
            onPromoClick(promo, view)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null root, layout params declared on the XML root are not applied against any
        // container.
        return inflater.inflate(R.layout.fragment_info, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The promo is set up before the host is notified. The host is notified only when it
        // implements OnInfoViewCreateListener.
        showPromo()
        if (context is OnInfoViewCreateListener) {
            listener = context as OnInfoViewCreateListener
        }
        listener?.onInfoViewCreated()
    }

    /**
     * A null anime or a null title or summary sets that text to null, which leaves the view empty.
     */
    fun showAnime(anime: MyAnime?) {
        u74e.ၕ(requireView().findViewById<ImageView>(ViewIds.imgItem), anime?.img)
        requireView().findViewById<TextView>(ViewIds.tvTitle)
            .text = anime?.title?.let { uf4d.ബ(it) }
        requireView().findViewById<TextView>(ViewIds.tvSummary)
            .text = anime?.summary?.let { uf4d.ബ(it) }
    }
}
