/*
 * Builds the phrases screen from three parallel resource arrays, one Phrase per title, and shows
 * them in a ListView created in code. Each text is parsed as HTML through MainActivity.toSpanned,
 * and every phrase starts not selected.
 */
package com.priraren.matrimonio.wedding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.priraren.matrimonio.R
import com.priraren.matrimonio.activity.MainActivity
import com.priraren.matrimonio.adapter.PhraseAdapter
import com.priraren.matrimonio.model.Phrase

/** The phrases screen: the phrases kept in resources, listed through PhraseAdapter. */
class PhrasesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = requireActivity()
        val titles = resources.getStringArray(R.array.phrase_titles)
        val texts = resources.getStringArray(R.array.phrase_texts)
        val images = resources.obtainTypedArray(R.array.phrase_images)
        // The titles array sets the count, so the texts and images arrays need at least as many
        // entries. A resource id of 0 means no image and becomes null.
        val phrases = titles.indices.map { i ->
            Phrase(titles[i], images.getResourceId(i, 0).takeIf { it != 0 }, MainActivity.toSpanned(texts[i]), false)
        }
        // The TypedArray is recycled only after every id has been read from it.
        images.recycle()
        return ListView(activity).apply { adapter = PhraseAdapter(activity, phrases) }
    }
}
