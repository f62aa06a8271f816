package com.lanvoria.hexalite.presentation.screens.messages.list

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.message.list.ListItem
import app.message.list.MessageAdapter
import app.message.list.MessageItem
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.util.AppPreferences
import com.peldetra.hexalitepa.util.MessageDialog
import com.lanvoria.hexalite.presentation.commons.BaseFragment
import com.lanvoria.hexalite.presentation.screens.messages.detail.MessageDetailActivity
import com.google.android.material.textfield.TextInputEditText

/**
 * Message Center fragment, this fragment displays a list of messages and opens the detail of each item
 *
 */
class MessageListFragment : BaseFragment() {

    private var adapter: MessageAdapter? = null
    /**
     * The last full list published by the view model. Filtering always starts from this list,
     * never from rows that were already filtered.
     */
    private var messageListItem: List<ListItem> = mutableListOf()
    /**
     * Activity-scoped, so the activity's unread badge and this list observe the same LiveData.
     */
    private val viewModel: MessageListViewModel by activityViewModels()
    private var authKey: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authKey = AppPreferences.getLoginDisplayName(context)
        // Registered once per fragment instance with the fragment as owner, not its view. That is
        // why every view lookup in the observers goes through view?.
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupSearchField()
        setupSwipeRefresh()
        // Each new view starts a non-silent load, so the refresh spinner shows.
        loadMessages()
    }

    /**
     * Sets message list set to recycler view
     */
    private fun setupRecyclerView() {
        adapter = MessageAdapter(onMessageItemClickListener)
        view?.findViewById<RecyclerView>(R.id.list_message_center)?.layoutManager =
            LinearLayoutManager(context)
        view?.findViewById<RecyclerView>(R.id.list_message_center)?.adapter = adapter
    }

    /**
     * Sets the swipe refresh layout to reload list upon refresh
     */
    private fun setupSwipeRefresh() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setOnRefreshListener {
            loadMessages()
        }
    }

    /**
     * Observe the view model live data object
     */
    private fun observeViewModel() {
        viewModel.loadingLiveData.observe(this) { loading ->
            view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing =
                loading
        }

        viewModel.messageListItemLiveData.observe(
            this,
            { messageListItem ->
                if (messageListItem.third == LoadState.Failure) {
                    showLoadError()
                } else if (messageListItem.third == LoadState.NotFound) {
                    showNotFoundError()
                } else {
                    // Sets items if no error
                    onMessagesLoaded(messageListItem.second)
                }
            }
        )
    }

    /**
     * Sets the edit text listener to search the message titles
     */
    private fun setupSearchField() {
        view?.findViewById<TextInputEditText?>(R.id.edit_query)
            ?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(query: Editable?) {
                    // Runs after every edit. Clearing the text reaches the empty-query branch,
                    // which restores the full list.
                    filterMessages(query.toString())
                }

                override fun beforeTextChanged(
                    query: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    query: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
    }

    /**
     * Loads the items into recycler view
     */
    private fun loadMessages(silent: Boolean = false) {
        // With silent set, the view model leaves the loading state alone, so no spinner appears.
        viewModel.loadMessages(authKey, silent)
    }

    /**
     * Shows the list when it has rows, otherwise the not found layout
     * @param hasRow  list has message rows to display
     */
    private fun updateEmptyState(hasRow: Boolean) {
        view?.findViewById<View>(R.id.include_no_found_layout)?.visibility =
            if (hasRow) View.GONE else View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.list_message_center)?.visibility =
            if (hasRow) View.VISIBLE else View.GONE
    }

    /**
     * Called when message items are loaded
     * @param messageList  list of message items
     */
    private fun onMessagesLoaded(messageList: List<ListItem>) {
        messageListItem = messageList
        // If there are no message rows, hide list and show not found layout
        // Otherwise, display items
        val hasVisibleItems = hasVisibleItems(messageList)
        // When there are no message rows, the adapter keeps its previous items. Only the
        // visibility switch in updateEmptyState hides them.
        if (hasVisibleItems) {
            setListItems(messageList)
        }
        updateEmptyState(hasVisibleItems)
        // The full list is stored and shown first. The typed query is then applied again, so a
        // reload keeps the filter.
        searchCurrentQuery()
    }

    /**
     * Called when message items are not found
     */
    private fun showNotFoundError() {
        // Display item not found box with not found errors
        MessageDialog.showMessage(
            requireContext(), MessageDialog.MessageType.ERROR,
            getString(R.string.message_error_not_found)
        )
    }

    /**
     * Called when item has fetch error
     */
    private fun showLoadError() {
        MessageDialog.showMessage(
            requireContext(),
            MessageDialog.MessageType.ERROR,
            getString(R.string.message_load_error)
        )
    }

    /**
     * Searches messages in the query
     * @param query  message title to search
     */
    private fun filterMessages(query: String) {
        if (query.isNotEmpty()) {
            val rows = mutableListOf<ListItem>()
            messageListItem.forEach { ListItem ->
                if (ListItem !is MessageItem || ListItem.title.contains(query, true)) {
                    rows.add(ListItem)
                }
            }

            // Kept rows that are not messages do not count. If no title matches, the not-found
            // layout shows even though rows remain.
            val hasVisibleItems = hasVisibleItems(rows)
            updateEmptyState(hasVisibleItems)

            if (hasVisibleItems) {
                setListItems(rows)
            }

        } else {
            val hasVisibleItems = hasVisibleItems(messageListItem)
            updateEmptyState(hasVisibleItems)
            // An empty query restores the full list, even when it has no message rows.
            setListItems(messageListItem)
        }
    }

    // Item type 1 marks a message row
    private fun hasVisibleItems(rows: List<ListItem>) =
        rows.any { it.itemType == 1 }

    /**
     * Re-applies the current search query so the list stays filtered
     */
    private fun searchCurrentQuery() {
        val query: String =
            view?.findViewById<TextInputEditText?>(R.id.edit_query)?.text.toString()
        // An empty query leaves the list just set by onMessagesLoaded unfiltered.
        if (query.isNotEmpty()) {
            filterMessages(query)
        }
    }

    /**
     * Sets the existing message list
     * @param list  list of messages
     */
    private fun setListItems(list: List<ListItem>) {
        adapter?.setItems(list)
    }

    /**
     * Called when message item is clicked, opens message detail activity
     */
    private val onMessageItemClickListener = object : ((MessageItem) -> Unit) {
        override fun invoke(msg: MessageItem) {
            startMessageDetail(
                msg.id,
                msg.type,
                msg.title,
                msg.body,
                msg.isImportantFile,
                msg.url,
            )
        }
    }

    /**
     * Starts message detail with given message item values
     * @param messageId              id of message item
     * @param messageType            type of message item
     * @param messageTitle           title of message item
     * @param message                text of item
     * @param isImportantMessage     item has important flag
     * @param messageUrl             item read more link
     */
    private fun startMessageDetail(
        messageId: Int,
        messageType: Int,
        messageTitle: String,
        message: String,
        isImportantMessage: Boolean,
        messageUrl: String
    ) {
        // Started for a result so that coming back from the detail screen triggers a reload in
        // onActivityResult.
        startActivityForResult(
            MessageDetailActivity.createIntentFromValues(
                requireContext(),
                messageId,
                messageType,
                messageTitle,
                message,
                isImportantMessage,
                messageUrl
            ),
            REQUEST_CODE_OPEN_DETAIL_SCREEN,
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a cancel, reloads. The reload is silent, so read state
        // refreshes without a spinner.
        if (requestCode == REQUEST_CODE_OPEN_DETAIL_SCREEN) {
            // Silently reloads items after returning from the detail screen
            loadMessages(true)
        }
    }

    companion object {

        /**
         * Only matched in onActivityResult to recognise a return from the detail screen.
         */
        private const val REQUEST_CODE_OPEN_DETAIL_SCREEN = 1001

        fun create(): Fragment {
            return MessageListFragment()
        }
    }
}
