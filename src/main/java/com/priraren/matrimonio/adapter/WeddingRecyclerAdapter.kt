/*
 * Shows a mutable list of DatedEntry records as wedding rows and gives each row a popup menu to
 * edit it, delete it or add it to the device calendar. Insert, update and delete first run against
 * the Room DAO in a background coroutine. They then switch to the main thread to change the
 * in-memory list and notify the adapter, so the database always changes before the list. Adds and
 * edits re-sort the whole list using DatedEntry's natural ordering and refresh everything, while a
 * delete removes a single row by position.
 */
package com.priraren.matrimonio.adapter

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.priraren.matrimonio.R
import com.priraren.matrimonio.model.DatedEntry
import com.priraren.matrimonio.room.AppDatabase
import com.priraren.matrimonio.util.DebouncedClickListener
import com.priraren.matrimonio.wedding.WeddingListFragment
import com.priraren.moneywidgets.CurrencyEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.format.DateTimeFormat
import java.lang.reflect.Field
import java.lang.reflect.Method

class WeddingRecyclerAdapter(private val activity: FragmentActivity, private val listFragment: WeddingListFragment, private val db: AppDatabase, private var items: MutableList<DatedEntry>) : RecyclerView.Adapter<WeddingRecyclerAdapter.WeddingViewHolder>() {

    class WeddingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameText: AppCompatTextView = itemView.findViewById(R.id.name_text)
        val dateText: AppCompatTextView = itemView.findViewById(R.id.date_text)
        val timeText: AppCompatTextView = itemView.findViewById(R.id.time_text)
        val moneyText: CurrencyEditText = itemView.findViewById(R.id.money_text)
        val noteText: AppCompatTextView = itemView.findViewById(R.id.note_text)
        val optionButton: AppCompatImageButton = itemView.findViewById(R.id.wedding_option)
    }

    /**
     * Joins both names with " & " when both are non-blank, otherwise returns whichever one is
     * non-blank, or an empty string when both are blank; for example ("A", " ") gives "A".
     */
    private fun joinNames(s1: String, s2: String): String {
        return if (s1.isNotBlank() && s2.isNotBlank()) {
            "$s1 & $s2"
        } else if (s1.isBlank()) {
            if (s2.isNotBlank()) s2 else ""
        } else s1   //   s1.isNotBlank() && s2.isBlank()
    }

    private fun showPopupMenu(context: Context, view: View, weddingItem: DatedEntry, position: Int) {
        val popup = PopupMenu(context, view)
        // Force the popup to show menu icons via reflection
        try {
            // Any failure here is caught and ignored, so the menu still opens, just possibly
            // without icons: a missing mPopup field, a null helper, or a helper class without
            // setForceShowIcon.
            val mPopup: Field = popup::class.java.getDeclaredFields().firstOrNull() {
                it.name == "mPopup"
            } ?: throw Throwable()

            mPopup.isAccessible = true
            val mPopupHelper: Any = mPopup.get(popup) ?: throw Throwable()
            // Resolving the helper's runtime class lets getMethod find the public setForceShowIcon
            // method, whose parameter is a primitive boolean.
            val popupHelperClass: Class<*> = Class.forName(mPopupHelper::class.java.name)
            val method: Method =
                popupHelperClass.getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
            method.invoke(mPopupHelper, true)
        } catch (ignore: Throwable) {
        }

        popup.menuInflater.inflate(R.menu.option_wedding, popup.menu)
        val actionEvent = popup.menu.findItem(R.id.action_event)
        // The calendar action shows only for dated entries, which matches addToCalendar doing
        // nothing when date is null.
        actionEvent.setVisible(weddingItem.date != null)

        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                var result = true

                // Returning false for unknown ids leaves the click unhandled. The captured
                // position is the one read when the menu opened.
                when (menuItem.itemId) {
                    R.id.action_edit -> listFragment.weddingDialog(weddingItem)
                    R.id.action_delete -> deleteWedding(weddingItem, position)
                    R.id.action_event -> addToCalendar(weddingItem)
                    else -> result = false
                }

                return result
            }
        })
        popup.show()
    }

    /**
     * Builds an insert intent for calendar events: the start time is the date's millis, the title
     * is the joined names, and the event is marked busy.
     */
    private fun addToCalendar(weddingItem: DatedEntry) {
        weddingItem.date?.run {
            val intent = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(
                    CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    millis
                ).putExtra(
                    CalendarContract.Events.TITLE,
                    joinNames(weddingItem.title, weddingItem.detail)
                ).putExtra(
                    CalendarContract.Events.DESCRIPTION,
                    buildDescription(weddingItem)
                ).putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
            // If no app can handle the insert intent, startActivity throws, and the user sees an
            // error toast instead of a crash.
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(activity, activity.getString(R.string.error_calendar), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Joins parts with newlines: the formatted amount when score is positive, then the note when
     * it is non-blank, and always the app's full name last. For example, score 0 and note "gift"
     * gives "gift" followed by a newline and the app name.
     */
    private fun buildDescription(weddingItem: DatedEntry): String {
        var description = ""

        if (weddingItem.score > 0) {
            // A throwaway CurrencyEditText is created only to reuse its currency formatting for
            // the description text.
            val moneyString = CurrencyEditText(activity, null)
            moneyString.setNumericValue(weddingItem.score)
            description += "${moneyString.text}"
        }

        if (weddingItem.note.isNotBlank()) {
            description += if (description.isBlank()) weddingItem.note else "\n${weddingItem.note}"
        }

        description += if (description.isBlank()) activity.getString(R.string.app_name_full) else "\n${activity.getString(R.string.app_name_full)}"
        return description
    }

    /**
     * The item is removed from the list by object equality, but the notification uses the position
     * captured when the menu opened. That position must still be the item's index when the
     * coroutine reaches the main thread.
     */
    private fun deleteWedding(weddingItem: DatedEntry, position: Int) {
        GlobalScope.launch {
            db.weddingItemDao?.delete(weddingItem)

            withContext(Dispatchers.Main) {
                items.remove(weddingItem)
                notifyItemRemoved(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeddingViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.wedding_row, parent, false)
        return WeddingViewHolder(view)
    }

    /**
     * Edit never adds the entry to items, so the change shows only for an object already held in
     * the list. The full re-sort and refresh handle the entry moving to a new index.
     */
    fun edit(weddingItem: DatedEntry) {
        GlobalScope.launch {
            db.weddingItemDao?.update(weddingItem)

            withContext(Dispatchers.Main) {
                items.sort()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Each optional field is hidden and cleared when it is empty, and filled before it is shown.
     * This keeps recycled holders from showing a previous row's values.
     */
    override fun onBindViewHolder(holder: WeddingViewHolder, position: Int) {
        val weddingItem = items[position]
        val name = joinNames(weddingItem.title, weddingItem.detail)

        if (name.isBlank()) {
            holder.nameText.visibility = View.GONE
            holder.nameText.text = ""
        } else {
            holder.nameText.text = name
            holder.nameText.visibility = View.VISIBLE
        }

        // Date and time text both come from the same date value, formatted as a medium date and a
        // short time.
        weddingItem.date?.run {
            holder.dateText.text = toString(DateTimeFormat.mediumDate())
            holder.dateText.visibility = View.VISIBLE
            holder.timeText.text = toString(DateTimeFormat.shortTime())
            holder.timeText.visibility = View.VISIBLE
        } ?: run {
            holder.dateText.visibility = View.GONE
            holder.dateText.text = ""
            holder.timeText.visibility = View.GONE
            holder.timeText.text = ""
        }

        // The money field is shown only for positive scores; when hidden, its previous value is
        // left in place.
        if (weddingItem.score > 0) {
            holder.moneyText.setNumericValue(weddingItem.score)
            holder.moneyText.visibility = View.VISIBLE
        } else holder.moneyText.visibility = View.GONE

        if (weddingItem.note.isBlank()) {
            holder.noteText.visibility = View.GONE
            holder.noteText.text = ""
        } else {
            holder.noteText.text = weddingItem.note
            holder.noteText.visibility = View.VISIBLE
        }

        // adapterPosition is read at click time rather than bind time, so the menu gets the row's
        // current position after earlier inserts or removals.
        holder.optionButton.setOnClickListener(DebouncedClickListener(View.OnClickListener {
            showPopupMenu(activity, it, weddingItem, holder.adapterPosition)
        }))
    }

    /**
     * The DAO returns the generated id, which is set on the main thread before the entry joins the
     * list. The entry's sorted index is not tracked, so the list is re-sorted and fully refreshed.
     */
    fun add(weddingItem: DatedEntry) {
        GlobalScope.launch {
            val id = db.weddingItemDao?.insert(weddingItem)

            withContext(Dispatchers.Main) {
                weddingItem.id = id
                items.add(weddingItem)
                items.sort()
                notifyDataSetChanged()
            }
        }
    }
}
