/*
 * A RecyclerView adapter over a caller-supplied list of HomeworkDateItem. Each row shows title and
 * description, with a date header whose visibility follows the item's isShowDate flag. addItems
 * and clearItems change the same list object the caller passed in, then redraw everything. Row
 * taps go to the one optional listener.
 */
package co.valmera.app.ui.tutor.batchdetails.homework

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.module.core.ui.tutor.batch.homework.HomeworkPresenter
import app.module.core.ui.tutor.batch.homework.HomeworkView
import co.valmera.app.data.model.homework.HomeworkDateItem
import co.valmera.jrf.R

/** The homework rows, each under its date where a new date starts. */
class HomeworkAdapter(
    private val context: Context,
    private val presenter: HomeworkPresenter<HomeworkView>,
    val items: ArrayList<HomeworkDateItem>
) : RecyclerView.Adapter<HomeworkAdapter.Holder>() {

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnItemClickListener {
        fun onItemClick(item: HomeworkDateItem)
    }

    /**
     * While unset, row taps are ignored.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun addItems(homeworks: List<HomeworkDateItem>) {
        items.addAll(homeworks)
        // A full redraw; appending ten items to twenty rebinds all thirty rows.
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_homework, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.date.text = item.date
        // GONE removes the header's space, so consecutive rows from the same date sit together.
        holder.date.visibility = if (item.isShowDate) View.VISIBLE else View.GONE
        holder.title.text = item.title
        holder.description.text = item.description
        // Each bind sets a new listener holding the item at that position, so a recycled row
        // reports its current item.
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    override fun getItemCount() = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.tvDate)
        val title: TextView = view.findViewById(R.id.tvTitle)
        val description: TextView = view.findViewById(R.id.tvDescription)
    }
}
