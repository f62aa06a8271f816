package com.lanvoria.hexalite.presentation.screens.messages.list

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import app.message.list.ListItem
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity
import com.peldetra.hexalitepa.util.AppPreferences

/**
 * Hosts the message list fragment and shows the unread badge in the toolbar. The fragment gets the
 * same MessageListViewModel through activityViewModels, so both read one LiveData.
 */
class MessageListActivity : BaseActivity() {

    private val viewModel: MessageListViewModel by viewModels()
    private var authKey: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_master_detail_flow)
        // Read once at creation and used for the mark-all-read request.
        authKey = AppPreferences.getLoginDisplayName(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setupToolbar()
        setupUnreadBadgeClick()

        observeUnreadCount()
        replaceFragment(MessageListFragment.create(), R.id.list_container)
    }

    private fun observeUnreadCount() {
        // Only the unread count is used here. The fragment handles rows and load state from the
        // same LiveData.
        viewModel.messageListItemLiveData.observe(this) { result: Triple<Int, List<ListItem>, LoadState?> ->
            showUnreadCount(result.first)
        }
    }

    private fun openUnreadMessages() {
        viewModel.readAllMessages(authKey)
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Shows unread item count
     * @param unreadCount  number of unread message items
     */
    private fun showUnreadCount(unreadCount: Int) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // A count of zero hides the badge. Any other value shows it with that number.
        toolbar?.findViewById<TextView>(R.id.text_unread_message)?.visibility =
            if (unreadCount == 0) View.GONE else View.VISIBLE
        toolbar?.findViewById<TextView>(R.id.text_unread_message)?.text = unreadCount.toString()
    }

    private fun setupUnreadBadgeClick() {
        // Tapping the badge marks every listed message read. It does not open another screen.
        findViewById<Toolbar>(R.id.toolbar)?.findViewById<TextView>(R.id.text_unread_message)?.setOnClickListener {
            openUnreadMessages()
        }
    }
}
