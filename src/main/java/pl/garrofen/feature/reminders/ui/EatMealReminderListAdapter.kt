/*
 * Shows editable meal-reminder rows in a RecyclerView and keeps the passed items list in step with
 * the user's edits. Binding fills each row and wires time and icon taps to timeClickListener with
 * the row index and the parsed hour and minute. The screen then writes the picked time back
 * through updateItemTime. Checkbox changes are written straight into items, which are mutated in
 * place, so that list is the adapter's state. getEatMealsReminders converts it into model objects.
 */
package pl.garrofen.feature.reminders.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.time.LocalTime
import pl.garrofen.R
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.reminders.model.EatMealReminder
import pl.garrofen.feature.reminders.model.EatMealsReminders
import pl.garrofen.utils.AppDateUtils

class EatMealReminderListAdapter(
    private val context: Context,
    private val styleProvider: StyleProvider,
    private val items: List<UiEatMealReminder>,
    private val checkBoxListener: () -> Unit,
    private val timeClickListener: (clickedElementIndex: Int, hour: Int, minute: Int) -> Unit
) : RecyclerView.Adapter<EatMealReminderListAdapter.MealReminderViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealReminderViewHolder {
        return MealReminderViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_eat_meal_reminder, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MealReminderViewHolder, position: Int) {
        val reminder = items[position]
        // Styling is reapplied on every bind because holders are recycled between rows.
        styleProvider.styleCheckBox(holder.checkBox)
        holder.checkBox.isChecked = reminder.isChecked
        holder.title.text = reminder.title
        holder.time.text = reminder.time
        // The time text is split on ':', and the first and last parts must parse as integers:
        // "07:30" gives hour 7 and minute 30.
        val hourMinute = reminder.time.split(":")

        // Both the time text and the icon open the same picker callback for this position.
        holder.time.setOnClickListener {
            timeClickListener(position, hourMinute.first().toInt(), hourMinute.last().toInt())
        }
        holder.icon.setOnClickListener {
            timeClickListener(position, hourMinute.first().toInt(), hourMinute.last().toInt())
        }
        // Fires on the user's click; the checked-state bookkeeping happens in the change listener
        // set below.
        holder.checkBox.setOnClickListener { checkBoxListener() }

        changeItemColorDependingOnCheckBoxState(holder)
    }

    /**
     * clickedElementIndex is the position handed out by timeClickListener. The full refresh
     * rebinds the rows, so the click closures capture the new hour and minute.
     */
    fun updateItemTime(pickedTime: LocalTime, clickedElementIndex: Int) {
        items[clickedElementIndex].time = AppDateUtils.formatLocalTime(pickedTime)
        notifyDataSetChanged()
    }

    /**
     * Each row's text is parsed back through AppDateUtils, so it must stay in the format that
     * formatLocalTime produces.
     */
    fun getEatMealsReminders(): EatMealsReminders {
        return EatMealsReminders(
            items.map {
                EatMealReminder(
                    isChecked = it.isChecked,
                    time = AppDateUtils.parseLocalTime(it.time),
                )
            }
        )
    }

    private fun changeItemColorDependingOnCheckBoxState(holder: MealReminderViewHolder) {
        handleCheckBoxState(holder, holder.checkBox.isChecked)
        // Tapping the row clicks the checkbox: it flips, triggering the checked-change listener
        // below, and its click listener tells the screen.
        holder.itemView.setOnClickListener {
            holder.checkBox.performClick()
        }
        // Uses the holder's position at event time rather than the bound one, then recolours the
        // row to match.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            items[holder.adapterPosition].isChecked = isChecked
            handleCheckBoxState(holder, isChecked)
        }
    }

    /**
     * Checked rows get the default text colour and the main-colour icon, and unchecked rows are
     * greyed out.
     */
    private fun handleCheckBoxState(holder: MealReminderViewHolder, isChecked: Boolean) {
        if (isChecked) {
            setItemTextsColor(holder, R.color.defaultTextColor)
            styleProvider.styleDrawableWithMainColor(holder.icon)
        } else {
            setItemTextsColor(holder, R.color.textColorLight)
            setIconDisabledColor(holder.icon)
        }
    }

    private fun setIconDisabledColor(icon: ImageView) {
        // mutate keeps the tint from spreading to other drawables that share the same resource
        // state.
        icon.drawable.mutate().setTint(ContextCompat.getColor(context, R.color.disabledViewBackgroundColor))
    }

    private fun setItemTextsColor(holder: MealReminderViewHolder, @ColorRes color: Int) {
        val textColor = ContextCompat.getColor(context, color)
        holder.title.setTextColor(textColor)
        holder.time.setTextColor(textColor)
    }

    /**
     * Views are looked up once per holder and reused on every rebind.
     */
    class MealReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        val title: TextView = itemView.findViewById(R.id.title)
        val time: TextView = itemView.findViewById(R.id.time)
        val icon: ImageView = itemView.findViewById(R.id.icon)
    }
}
