/*
 * Feeds the message centre list. setItems replaces the rows and redraws the whole list, and every
 * row is inflated from item_message whatever its view type. Binding fills a MessageItem's icon,
 * important marker, title and body, and ties the row's tap to that same item. Rows that are not a
 * MessageItem are not bound.
 */
package app.message.list

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.peldetra.hexalitepa.R

/**
 * Shows the message rows; a tap on a row hands its MessageItem to onItemClick.
 */
class MessageAdapter(
    private val onItemClick: (MessageItem) -> Unit
) : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {

    private var items: List<ListItem> = emptyList()

    fun setItems(items: List<ListItem>) {
        // A copy, so later changes to the caller's list do not reach the adapter without another
        // setItems and its notify.
        this.items = items.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].itemType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = items[position] as? MessageItem ?: return
        holder.bind(item)
        // The click listener is set again on every bind. This replaces the one a recycled holder
        // kept from its previous row, so a tap reports the item now shown.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val typeIcon: ImageView? = view.findViewById(R.id.ic_message_type)
        private val importantIcon: View? = view.findViewById(R.id.ic_important)
        private val title: TextView? = view.findViewById(R.id.text_message_title)
        private val description: TextView? = view.findViewById(R.id.text_message_description)

        fun bind(item: MessageItem) {
            // Codes other than the three known ones, TYPE_UNKNOWN included, give resource id 0, so
            // no type icon is loaded.
            typeIcon?.setImageResource(
                when (item.type) {
                    MessageMapper.TYPE_GENERAL -> R.drawable.ic_infobox
                    MessageMapper.TYPE_FINANCIAL -> R.drawable.ic_funds
                    MessageMapper.TYPE_WALLET -> R.drawable.ic_wallet
                    else -> 0
                }
            )
            importantIcon?.visibility = if (item.isImportantFile) View.VISIBLE else View.GONE
            title?.text = item.title
            // Unread messages show a bold title.
            title?.setTypeface(null, if (item.isRead) Typeface.NORMAL else Typeface.BOLD)
            description?.text = item.body
        }
    }
}
