/*
 * Shows the saved dated entries in a list and lets the user add or edit one through a dialog.
 * onActivityCreated opens the database and sets up the recycler view. It then loads the entries on
 * a background coroutine and installs the adapter on the main thread. The add button opens the
 * dialog with a fresh DatedEntry. Inside the dialog, the date and time pickers write straight into
 * that entry, while the text fields are copied onto it only when OK is pressed, just before the
 * adapter's add or edit is called. One text watcher on every field re-checks the form so OK is
 * enabled only while something is filled in.
 */
package com.priraren.matrimonio.wedding

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.priraren.matrimonio.R
import com.priraren.matrimonio.activity.MainActivity
import com.priraren.matrimonio.adapter.WeddingRecyclerAdapter
import com.priraren.matrimonio.custom.EmptyRecyclerView
import com.priraren.matrimonio.model.DatedEntry
import com.priraren.matrimonio.room.AppDatabase
import com.priraren.matrimonio.util.DebouncedClickListener
import com.priraren.moneywidgets.CurrencyEditText
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat

class WeddingListFragment : Fragment() {

    /**
     * Assigned in onActivityCreated before the loading coroutine starts, because loadWeddings
     * reads it.
     */
    private lateinit var database: AppDatabase
    /**
     * Stays null until loadWeddings has installed the adapter; until then both confirm listeners
     * skip their work.
     */
    private var adapter: WeddingRecyclerAdapter? = null

    // The form is valid as soon as any one of its fields holds a value
    private fun validateForm(nameEdit: TextInputEditText, detailEdit: TextInputEditText, time: DateTime?, moneyEdit: CurrencyEditText, noteEdit: TextInputEditText): Boolean =
        !nameEdit.text.toString().isBlank() || !detailEdit.text.toString().isBlank() ||
                time != null || (!moneyEdit.text.toString().isBlank() && moneyEdit.numericValue != null && moneyEdit.numericValue!! > 0) ||
                !noteEdit.text.toString().isBlank()

    /**
     * Copies the text fields onto the entry and returns that same instance. The date is not
     * touched here because the pickers have already written it.
     */
    private fun fillItemFromForm(item: DatedEntry, nameEdit: TextInputEditText, detailEdit: TextInputEditText, moneyEdit: CurrencyEditText, noteEdit: TextInputEditText): DatedEntry {
        item.title = nameEdit.text.toString()
        item.detail = detailEdit.text.toString()
        // An empty or unparsable amount has no numeric value and is stored as 0.0.
        item.score = moneyEdit.numericValue ?: 0.0
        item.note = noteEdit.text.toString()
        return item
    }

    // Intentionally saves nothing
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_list, container, false)

    /**
     * Builds and shows the add/edit dialog for one entry. An entry with a null id is treated as
     * new and gets AddConfirmListener; otherwise the form is prefilled and EditConfirmListener is
     * used.
     */
    fun weddingDialog(weddingItem: DatedEntry) {
        activity?.let { activity ->
            val alertLayout = View.inflate(activity, R.layout.wedding_alert, null)
            val nameEdit: TextInputEditText = alertLayout.findViewById(R.id.name1_edit)
            val detailEdit: TextInputEditText = alertLayout.findViewById(R.id.name2_edit)
            val dateInput: TextInputLayout = alertLayout.findViewById(R.id.date_input_layout)
            val dateEdit: TextInputEditText = alertLayout.findViewById(R.id.date_edit)
            val timeInput: TextInputLayout = alertLayout.findViewById(R.id.time_input_layout)
            val timeEdit: TextInputEditText = alertLayout.findViewById(R.id.time_edit)
            val moneyEdit: CurrencyEditText = alertLayout.findViewById(R.id.money_edit)
            val noteEdit: TextInputEditText = alertLayout.findViewById(R.id.note_edit)

            // The same listener instance goes on both the outer layout and its edit text, so a tap
            // on either one opens the picker. Both pickers share the dialog's entry.
            val dateClick = DebouncedClickListener(DateClickListener(activity, dateEdit, timeEdit, this, weddingItem))
            val timeClick = DebouncedClickListener(TimeClickListener(activity, dateEdit, timeEdit, this, weddingItem))

            dateInput.setOnClickListener(dateClick)
            dateEdit.setOnClickListener(dateClick)
            timeInput.setOnClickListener(timeClick)
            timeEdit.setOnClickListener(timeClick)

            val builder = AlertDialog.Builder(activity)
                .setView(alertLayout)
                .setCancelable(true)
                .setNegativeButton(activity.getString(android.R.string.cancel), CancelClickListener)
            // The amount is prefilled for new entries too, but only when it is above zero; zero or
            // a negative value leaves the field empty.
            if (weddingItem.score > 0) {
                moneyEdit.setNumericValue(weddingItem.score)
            }

            if (weddingItem.id != null) {
                nameEdit.setText(weddingItem.title)
                detailEdit.setText(weddingItem.detail)
                // An edited entry without a date shows both date and time fields blank.
                if (weddingItem.date != null) {
                    dateEdit.setText(weddingItem.date!!.toString(DateTimeFormat.mediumDate()))
                    timeEdit.setText(weddingItem.date!!.toString(DateTimeFormat.shortTime()))
                } else {
                    dateEdit.setText("")
                    timeEdit.setText("")
                }
                noteEdit.setText(weddingItem.note)
                builder.setTitle(MainActivity.toSpanned(MainActivity.wrapAccentColor(context!!, activity.getString(R.string.edit))))
                    .setIcon(R.drawable.ic_edit)
                    .setPositiveButton(android.R.string.ok, EditConfirmListener(nameEdit, detailEdit, moneyEdit, noteEdit, this, weddingItem))
            } else {
                builder.setTitle(MainActivity.toSpanned(MainActivity.wrapAccentColor(context!!, activity.getString(R.string.add))))
                    .setIcon(R.drawable.ic_addd)
                    .setPositiveButton(android.R.string.ok, AddConfirmListener(nameEdit, detailEdit, moneyEdit, noteEdit, this, weddingItem))
            }

            // The dialog is created before the watcher so the watcher can reach its positive
            // button.
            val dialog = builder.create()
            val formWatcher = FormTextWatcher(dialog, nameEdit, detailEdit, moneyEdit, noteEdit, this, weddingItem)
            nameEdit.addTextChangedListener(formWatcher)
            detailEdit.addTextChangedListener(formWatcher)
            // The date and time fields are watched because the pickers call setText on them after
            // changing item.date. That text change is what makes the watcher re-evaluate the form
            // against the new date.
            dateEdit.addTextChangedListener(formWatcher)
            timeEdit.addTextChangedListener(formWatcher)
            moneyEdit.addTextChangedListener(formWatcher)
            noteEdit.addTextChangedListener(formWatcher)

            // The initial enabled state is set only after show, since the dialog's buttons exist
            // only once it is shown. A new entry with every field empty and no date starts with OK
            // disabled.
            if (!activity.isFinishing) dialog?.show()
            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                isEnabled = validateForm(nameEdit, detailEdit, weddingItem.date, moneyEdit, noteEdit)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.also { activity ->
            database = AppDatabase.getDatabase(activity)
            activity.findViewById<EmptyRecyclerView>(R.id.marriage_recycler_view)?.layoutManager = LinearLayoutManager(activity)

            // GlobalScope.launch runs on the default dispatcher, which keeps the DAO query off the
            // main thread.
            GlobalScope.launch {
                loadWeddings(activity, this@WeddingListFragment)
            }

            activity.findViewById<ExtendedFloatingActionButton>(R.id.add_action_button)?.setOnClickListener(DebouncedClickListener(
                onAddButtonClick(activity, this@WeddingListFragment)
            ))
        }
    }

    // Reads the saved weddings off the main thread, then shows them sorted by date
    private suspend fun loadWeddings(activity: FragmentActivity, fragment: WeddingListFragment) {
        // The list is sorted with DatedEntry's natural ordering and copied into a mutable list,
        // which the adapter receives.
        val items = database.weddingItemDao.all.sorted().toMutableList()
        withContext(Dispatchers.Main) {
            // If the recycler view is no longer present when loading finishes, nothing is
            // installed and fragment.adapter stays null.
            val recyclerView = activity.findViewById<EmptyRecyclerView>(R.id.marriage_recycler_view) ?: return@withContext
            val adapter = WeddingRecyclerAdapter(activity, fragment, database, items)
            recyclerView.adapter = adapter
            fragment.adapter = adapter
            recyclerView.setEmptyView(activity.findViewById(R.id.empty_view))
        }
    }

    /**
     * Each click creates a new DatedEntry, and weddingDialog chooses add or edit from its id.
     */
    private fun onAddButtonClick(activity: FragmentActivity, fragment: WeddingListFragment) =
        View.OnClickListener { fragment.weddingDialog(DatedEntry()) }

    private class DateClickListener(private val activity: FragmentActivity?, private val dateEdit: TextInputEditText, private val timeEdit: TextInputEditText, fragment: WeddingListFragment, private val item: DatedEntry) : View.OnClickListener {

        override fun onClick(view: View) {
            val builder = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.quando)
            // The picker works in UTC-midnight milliseconds, so the stored local day is converted
            // to that form to preselect it.
            if (item.date != null) builder.setSelection(item.date!!.toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).millis)
            val picker = builder.build()
            picker.addOnPositiveButtonClickListener { dateSelected ->
                // The picker selects a day as UTC midnight millis: keep that day and any time already chosen
                val day = LocalDate(dateSelected as Long, DateTimeZone.UTC)
                // withDate keeps any time already picked and changes only the day. Without a prior
                // date, the entry starts at the beginning of that day in the default time zone.
                item.date = item.date?.withDate(day) ?: day.toDateTimeAtStartOfDay()
                if (item.date != null) {
                    dateEdit.setText(item.date!!.toString(DateTimeFormat.mediumDate()))
                    timeEdit.setText(item.date!!.toString(DateTimeFormat.shortTime()))
                }
            }
            // The Clear button sets the date to null and blanks both fields. Those blank fields
            // fire the form watcher, which re-checks OK.
            activity?.let { activity ->
                if (!activity.isFinishing) {
                    (picker.dialog as AlertDialog?)?.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.clear)) { _, _ ->
                        item.date = null
                        dateEdit.setText("")
                        timeEdit.setText("")
                    }
                    // The picker's own toString is used as the fragment manager tag.
                    picker.show(activity.supportFragmentManager, picker.toString())
                }
            }
        }
    }

    private class TimeClickListener(private val activity: FragmentActivity?, private val dateEdit: TextInputEditText, private val timeEdit: TextInputEditText, fragment: WeddingListFragment, private val item: DatedEntry) : View.OnClickListener {
        override fun onClick(view: View) {
            // When no date is set yet, the time picker opens at 00:00.
            var hour = 0
            var minute = 0
            if (item.date != null) {
                hour = item.date!!.hourOfDay
                minute = item.date!!.minuteOfHour
            }
            activity?.let { activity ->
                if (!activity.isFinishing) {
                    // The final true argument selects the 24-hour view.
                    val dialog = TimePickerDialog(
                        activity, TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                            item.date = if (item.date != null)
                                // An existing date keeps its day and gets the picked hour and
                                // minute with zero seconds. With no date yet, today's date in the
                                // default zone is used.
                                item.date!!.withTime(LocalTime(hour, minute))
                            else
                                DateTime().withTime(hour, minute, 0, 0)
                            if (item.date != null) {
                                dateEdit.setText(item.date!!.toString(DateTimeFormat.mediumDate()))
                                timeEdit.setText(item.date!!.toString(DateTimeFormat.shortTime()))
                            }
                        }, hour, minute, true
                    )
                    // Clearing the time also clears the date, because both are held in the single
                    // item.date value.
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.clear)) { _, _ ->
                        item.date = null
                        dateEdit.setText("")
                        timeEdit.setText("")
                    }
                    dialog.show()
                }
            }
        }
    }

    private class EditConfirmListener(private val nameEdit: TextInputEditText, private val detailEdit: TextInputEditText, private val moneyEdit: CurrencyEditText, private val noteEdit: TextInputEditText, private val fragment: WeddingListFragment, private val item: DatedEntry) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // If the adapter has not loaded yet, the edit is dropped and the entry is left
            // unchanged.
            fragment.adapter?.apply {
                fragment.fillItemFromForm(item, nameEdit, detailEdit, moneyEdit, noteEdit)
                // edit and add resolve against the adapter inside apply, so the adapter receives
                // the filled entry.
                edit(item)
            }
        }
    }

    private class AddConfirmListener(private val nameEdit: TextInputEditText, private val detailEdit: TextInputEditText, private val moneyEdit: CurrencyEditText, private val noteEdit: TextInputEditText, private val fragment: WeddingListFragment, private val item: DatedEntry) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            fragment.adapter?.apply {
                fragment.fillItemFromForm(item, nameEdit, detailEdit, moneyEdit, noteEdit)
                add(item)
            }
        }
    }

    /**
     * A stateless singleton, so every dialog can share it; cancelling simply dismisses the dialog
     * without touching the entry.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

    }

    /**
     * Reads item.date at each change instead of capturing it, so dates set or cleared by the
     * pickers are taken into account.
     */
    class FormTextWatcher(private val dialog: AlertDialog?, private val nameEdit: TextInputEditText, private val detailEdit: TextInputEditText, private val moneyEdit: CurrencyEditText, private val noteEdit: TextInputEditText, private val fragment: WeddingListFragment, private val item: DatedEntry) : TextWatcher {
        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        /**
         * Runs on every edit of any watched field and recomputes whether OK is enabled. For
         * example, clearing the only non-empty field disables OK again.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                isEnabled = fragment.validateForm(nameEdit, detailEdit, item.date, moneyEdit, noteEdit)
            }
        }
    }
}
