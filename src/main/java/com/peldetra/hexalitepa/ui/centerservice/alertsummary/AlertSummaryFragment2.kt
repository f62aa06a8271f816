/*
 * Shows the dispatcher alert summary as an expandable list, backed by an AlertSummaryViewModel
 * shared with the host activity. onCreate starts observing the view model, and onViewCreated sets
 * up the list and swipe-to-refresh before asking for the first load. The tab's refreshContent or a
 * swipe repeats that load. Each result hides the spinner, fills the adapter and reports an alert
 * total to the host, and a tapped alert or a dispatcher trigger from the view model opens the case
 * detail screen.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.result.Resource

import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.ui.centerservice.TabPageFragment
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity
import com.peldetra.hexalitepa.util.AppPreferences

class AlertSummaryFragment2 : TabPageFragment() {

    /**
     * Scoped to the activity, so other fragments of the same host share its summary and trigger
     * values, and a load started by any of them replaces what this list shows.
     */
    private val viewModel: AlertSummaryViewModel by activityViewModels()
    private lateinit var authKey: String
    private var adapter: CaseExpandableAdapter? = null
    private var listener: AlertCountListener? = null

    companion object {
        @JvmStatic
        fun newInstance(): Fragment {
            return AlertSummaryFragment2()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host receives count updates only if it implements AlertCountListener; otherwise
        // counts are dropped.
        if (context is AlertCountListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here, before the view exists, because the loads in onViewCreated, refreshContent and
        // the swipe handler all pass it.
        authKey = AppPreferences.getLoginDisplayName(context)
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131492968, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
        setupRefresh()
        loadAlerts(authKey)
    }

    override fun refreshContent() {
        loadAlerts(authKey)
    }

    private fun setupList() {
        adapter = CaseExpandableAdapter(mutableListOf()) { alert -> openCaseDetail(alert.caseId, alert.driverId, alert.category) }
        view?.findViewById<ExpandableListView>(com.peldetra.hexalitepa.R.id.list_alert_summary)?.setAdapter(adapter)
    }

    private fun observeViewModel() {
        viewModel.alertSummaryLiveData.observe(this) { resource ->
            hideRefreshing()

            // The spinner stops for every result, but only a success changes the list; a success
            // with no response clears it and reports zero.
            if (resource is Resource.Success) {
                updateAdapter(resource.response ?: ArrayList())
            }
        }

        // Null triggers, published when no matching case is loaded, are ignored.
        viewModel.alertCaseDispatcherTriggerLiveData.observe(this) { alert ->
            alert?.let { openCaseDetail(it.caseId, it.driverId, it.category) }
        }
    }

    private fun updateAdapter(items: List<AlertListItem>) {
        adapter?.setItems(items)
        // Header rows carry no alerts of their own
        val count = items.filterNot { it is AlertListItem.AlertHeaderItem }.sumOf { it.count }
        // For a header with count 5 and groups with counts 2 and 3, the reported total is 5.
        listener?.onCountChanged(count)
    }

    private fun openCaseDetail(caseId: String, driverId: Int, category: String?) {
        val intent = MonitorCaseDetailActivity.createIntent(
            hostActivity,
            caseId,
            driverId,
            category
        )
        startActivity(intent)
    }

    private fun setupRefresh() {
        view?.findViewById<SwipeRefreshLayout>(com.peldetra.hexalitepa.R.id.swipeRefresh)?.setOnRefreshListener {
            loadAlerts(authKey)
        }
    }

    private fun loadAlerts(authKey: String) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = true
        // The fetch is skipped when the fragment has no context.
        context?.let {
            viewModel.loadDispatcherSummary(it, authKey)
        }
    }

    private fun hideRefreshing() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
    }
}
