/*
 * Builds a Dialog holding a title, a DatePicker, a 24-hour TimePicker and an OK button, all
 * starting at the set date. The type flags (year, month, day, hour, minute, second) decide which
 * pickers are visible and which picked fields are used. On confirm it builds a Calendar from them,
 * dismisses the dialog and calls the listener with the Date and the clicked button. Setters return
 * the builder so calls chain; build() comes last and needs a non-null context.
 */
package com.quaralia.ec.ui.widget.time

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import java.util.Calendar
import java.util.Date

/**
 * A date/time picker dialog; [setType] flags which of year, month, day, hour, minute, second are picked.
 * Confirm hands the picked moment to the listener.
 */
class TimePickerBuilder(private val context: Context?, private val listener: (Date, View?) -> Unit) {

    private var title = ""
    /**
     * Defaults to year, month and day only; build reads the first five flags, so an array shorter
     * than five passed to setType throws there.
     */
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var date: Calendar = Calendar.getInstance()

    fun setTitleText(title: String) = apply { this.title = title }

    fun setType(type: BooleanArray) = apply { this.type = type }

    fun setItemVisibleCount(count: Int) = this

    fun setLineSpacingMultiplier(multiplier: Float) = this

    fun isAlphaGradient(gradient: Boolean) = this

    fun setDate(calendar: Calendar) = apply { date = calendar }

    fun build(): Dialog {
        val dialog = Dialog(context!!)
        val datePicker = DatePicker(context).apply {
            init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null)
            // The date picker shows when any of year, month or day is flagged; a hidden picker
            // still holds the set date.
            visibility = if (type[0] || type[1] || type[2]) View.VISIBLE else View.GONE
        }
        val timePicker = TimePicker(context).apply {
            setIs24HourView(true)
            hour = date.get(Calendar.HOUR_OF_DAY)
            minute = date.get(Calendar.MINUTE)
            visibility = if (type[3] || type[4]) View.VISIBLE else View.GONE
        }
        val confirm = Button(context).apply { text = context.getString(android.R.string.ok) }
        confirm.setOnClickListener {
            val picked = Calendar.getInstance().apply {
                // clear() zeroes seconds and milliseconds; unflagged fields fall back, year and
                // month to the set date, day to 1, hour and minute to 0. Example: flags for year
                // and month only yield the first day of the picked month at 00:00.
                clear()
                set(if (type[0]) datePicker.year else date.get(Calendar.YEAR), if (type[1]) datePicker.month else date.get(Calendar.MONTH),
                    if (type[2]) datePicker.dayOfMonth else 1, if (type[3]) timePicker.hour else 0, if (type[4]) timePicker.minute else 0)
            }
            dialog.dismiss()
            listener(picked.time, it)
        }
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = title; setPadding(40, 24, 40, 0) })
            addView(datePicker)
            addView(timePicker)
            addView(confirm)
        })
        return dialog
    }
}
