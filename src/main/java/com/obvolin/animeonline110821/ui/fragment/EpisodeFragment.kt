/*
 * Shows the episodes of one chosen anime in a three-column grid, marks the ones already watched,
 * and lets the user pick one of two players stored in shared preferences. showAnime relies on the
 * adapter built in onViewCreated, and the fragment signals that point through onEpisodeViewCreated
 * to a host context that implements the listener. Outside demo mode, tapping an episode shows an
 * interstitial. In its callback, a first watch is counted and saved to the favorites database, the
 * item is marked, and Web1Activity or Web2Activity opens according to the saved player.
 */
package com.obvolin.animeonline110821.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvolin.animeonline110821.AnimeAdapter
import com.obvolin.animeonline110821.MyApp
import com.obvolin.animeonline110821.R
import com.obvolin.animeonline110821.model.DBAnimeFavorite
import com.obvolin.animeonline110821.model.MyAnime
import com.obvolin.animeonline110821.ui.activity.Web1Activity
import com.obvolin.animeonline110821.ui.activity.Web2Activity
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class EpisodeFragment : Fragment() {
    /**
     * Set in onViewCreated only if the host context implements the interface; otherwise it stays
     * null and no callback is made.
     */
    private var viewCreateListener: OnEpisdeViewCreateListener? = null
    var animeAdapter: AnimeAdapter? = null
        private set
    var selectedAnime: MyAnime? = null
        private set
    private var requestQueue: RequestQueue? = null

    interface OnEpisdeViewCreateListener {
        fun onEpisodeViewCreated()
    }

    /**
     * Only sets isWatched to true and never clears it. If the adapter is still null, episodes are
     * marked but nothing is shown.
     */
    fun showAnime(myAnime: MyAnime) {
        selectedAnime = myAnime
        animeAdapter?.clear()
        val watched = DBAnimeFavorite.getInstance(requireActivity()).getWatchedEpisodes(
            requireActivity(), myAnime.url
        )
        // For each watched URL, the inner loop marks the first episode with that URL and stops, so
        // a duplicated episode URL marks only its first entry.
        for (s in watched) {
            for (anime in myAnime.episodes) {
                if (anime.url == s) {
                    anime.isWatched = true
                    break
                }
            }
        }
        animeAdapter?.addAnime(myAnime.episodes)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_episode, null)
        // A fresh queue is made for each view and stopped in onDestroyView.
        requestQueue = Volley.newRequestQueue(context)
        return view
    }

    override fun onDestroyView() {
        requestQueue?.stop()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // No player chosen yet: default to the first player and remember it
        if (SharedPrefs.helper.getString(requireContext(), SharedPrefs.helper.playerKey) == "") {
            requireView().findViewById<RadioGroup>(R.id.playerRadioGroup).check(
                requireView().findViewById<RadioButton>(R.id.player1Radio).id
            )
            SharedPrefs.helper.setString(
                requireContext(),
                SharedPrefs.helper.playerKey,
                player1Key
            )
        } else {
            // Any stored value other than player1Key, not just player2Key, selects the second
            // radio button.
            if (SharedPrefs.helper.getString(requireContext(), SharedPrefs.helper.playerKey)
                == player1Key
            ) {
                requireView().findViewById<RadioGroup>(R.id.playerRadioGroup).check(
                    requireView().findViewById<RadioButton>(R.id.player1Radio).id
                )
            } else {
                requireView().findViewById<RadioGroup>(R.id.playerRadioGroup).check(
                    requireView().findViewById<RadioButton>(R.id.player2Radio).id
                )
            }
        }

        // The listener is attached after the initial check above, so restoring the saved choice
        // does not write the preference back.
        view.findViewById<RadioGroup>(R.id.playerRadioGroup).setOnCheckedChangeListener { group, i ->
            if (i == requireView().findViewById<RadioButton>(R.id.player1Radio).id) {
                SharedPrefs.helper.setString(requireContext(), SharedPrefs.helper.playerKey, player1Key)
            } else {
                SharedPrefs.helper
                    .setString(requireContext(), SharedPrefs.helper.playerKey, player2Key)
            }
        }
        animeAdapter = AnimeAdapter({ anime ->
            if (!MyApp.isDemoMode(context)) {
                InterstitialAdsUtil.instance.showInterPrimary(requireActivity()) {
                    // Only the first watch counts. For example, a total of 4 becomes 5 on the
                    // first tap of an unwatched episode, and later taps on it leave 5 and just
                    // reopen the player.
                    if (!anime.isWatched) {
                        val prefsHelper = SharedPrefs.helper
                        val context = requireContext()
                        prefsHelper.setInt(
                            context, prefsHelper.totalEpisodeKey,
                            prefsHelper.getInt(
                                context,
                                prefsHelper.totalEpisodeKey
                            ) + 1
                        )
                        // If no anime has been shown yet, selectedAnime is null and updateFavorite
                        // returns without writing.
                        updateFavorite(selectedAnime?.url, anime.url)
                    }
                    anime.isWatched = true
                    // Redraws the whole grid so the new watched mark appears.
                    animeAdapter?.notifyDataSetChanged()
                    // The player is read at tap time, so the latest radio choice applies.
                    if (SharedPrefs.helper.getString(
                            requireContext(),
                            SharedPrefs.helper.playerKey
                        ) == player1Key
                    ) {
                        activity?.let { it.startActivityWithAnime(Web1Activity::class.java, anime) }
                    } else {
                        activity?.let { it.startActivityWithAnime(Web2Activity::class.java, anime) }
                    }
                }
            }
        }, R.layout.item_anime_only_title)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setGridLayout(3)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =
            animeAdapter
        if (context is OnEpisdeViewCreateListener) {
            viewCreateListener = context as OnEpisdeViewCreateListener
        }
        viewCreateListener?.onEpisodeViewCreated()
    }

    /**
     * Writes nothing when either URL is null or empty.
     */
    fun updateFavorite(animeUrl: String?, episodeUrl: String?) {
        if (animeUrl.isNullOrEmpty() || episodeUrl.isNullOrEmpty())
            return
        DBAnimeFavorite.getInstance(requireActivity())
            .addWatchedEpisode(
                requireActivity(), animeUrl, episodeUrl
            )
    }

    companion object {
        private const val TAG = "EpisodeFragment"
        /**
         * These values are what the radio buttons store under playerKey and what the tap handler
         * compares against.
         */
        val player1Key: String = "PLAYER1"
        val player2Key: String = "PLAYER2"
    }
}
