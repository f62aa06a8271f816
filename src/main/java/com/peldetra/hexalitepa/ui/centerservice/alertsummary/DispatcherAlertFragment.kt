/*
 * Shows alert summaries in an expandable list and turns taps into either a monitor-detail screen
 * or a case status flow. Loading goes through the activity-scoped AlertSummaryViewModel.
 * loadAlertSummaries turns the refresh spinner on and asks the view model for data. The observers
 * set up in onCreate then hide the spinner, fill the adapter and report the summed header counts
 * to the host. Driver items hand their CaseResponse to showCaseDetail, which saves the case and
 * passes it to the StatusUpdatePresenter built with this fragment as its view. The
 * StatusUpdateView overrides start the follow-up activities, and their results reload the list.
 */
package com.peldetra.hexalitepa.ui.centerservice.alertsummary

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.api.DriverStatus
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity
import com.peldetra.hexalitepa.data.CaseStatus
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse
import com.peldetra.hexalitepa.repository.impl.MediaUploadRepositoryImpl
import com.peldetra.hexalitepa.services.ServiceProxy
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation
import com.peldetra.hexalitepa.ui.centerservice.TabPageFragment
import com.peldetra.hexalitepa.ui.centerservice.routing.StatusUpdateCallback
import com.peldetra.hexalitepa.ui.centerservice.routing.StatusUpdatePresenter
import com.peldetra.hexalitepa.ui.centerservice.routing.StatusUpdateView
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity
import com.peldetra.hexalitepa.util.AppPreferences
import com.peldetra.hexalitepa.util.IncidentCaseHelper
import com.peldetra.hexalitepa.util.SnackbarHelper
import com.peldetra.hexalitepa.util.VehicleFromModelUtility
import com.peldetra.hexalitepa.vo.IncidentCaseVO
import com.peldetra.hexalitepa.vo.ServiceStatus
import app.result.Resource

class DispatcherAlertFragment : TabPageFragment(), StatusUpdateView {
    private var adapter: CombinedExpandableAdapter? = null
    /**
     * Set in onCreate from the login display name and used as the key for every summary load;
     * reading it before onCreate throws because it is lateinit.
     */
    private lateinit var authKey: String
    /**
     * Holds the last case given to showCaseDetail so that showStatusMessage can later build the
     * vehicle description and caseId extra from it.
     */
    private var caseResponse: CaseResponse? = null
    private var caseRouting: StatusUpdateCallback? = null
    private var listener: AlertCountListener? = null
    /**
     * Scoped to the host activity, so its data outlives this fragment's view.
     */
    private val viewModel: AlertSummaryViewModel by activityViewModels()
    /**
     * Both startActivityForResult calls use this code, and onActivityResult reloads only when it
     * comes back.
     */
    private val REQUEST_CODE_FOR_REFRESH_INFO = 1001

    companion object {
        @JvmStatic
        fun newInstance(): Fragment = DispatcherAlertFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authKey = AppPreferences.getLoginDisplayName(context)
        caseRouting = StatusUpdatePresenter(this, MediaUploadRepositoryImpl())

        // Observers use the fragment as lifecycle owner and are added in onCreate, so they are
        // registered once per fragment instance, not once per recreated view.
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAdapter()
        setupRefreshListener()

        // The adapter is attached before the first load so that a result has a list to fill; with
        // a null adapter, setItems would be skipped.
        loadAlertSummaries(authKey)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads each time the page becomes visible; isAdded skips calls made while the fragment
        // is not attached.
        if (isVisibleToUser && isAdded) loadAlertSummaries(authKey)
    }

    private fun setupAdapter() {
        adapter = CombinedExpandableAdapter(mutableListOf(), object : CombinedExpandableAdapter.OnChildClickListener {
            override fun onServiceClicked(serviceItem: DriverAlertSummaryModel) {
                // Service items without metaData do nothing when tapped.
                serviceItem.metaData?.let {
                    showCaseDetail(it)
                }
            }

            override fun onCaseClicked(caseItem: DispatcherAlertSummaryModel) {
                openMonitorCaseDetail(caseItem.caseId, caseItem.driverId, caseItem.category)
            }
        })

        view?.findViewById<ExpandableListView>(R.id.list_alert_summary)?.setAdapter(adapter)
    }

    private fun setupRefreshListener() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setOnRefreshListener {
            loadAlertSummaries(authKey)
        }
    }

    private fun loadAlertSummaries(authKey: String) {
        // The spinner turned on here is turned off by the alertSummaryLiveData observer on any
        // emission.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = true
        context?.let { viewModel.loadDriverSummary(it, authKey) }
    }

    private fun observeViewModel() {
        viewModel.alertSummaryLiveData.observe(this) {
            // Each emission hides the spinner, but only Success changes the list; a null response
            // becomes an empty list, which clears the rows and reports a total of 0.
            hideRefreshing()
            when (it) {
                is Resource.Success -> updateAlertSummaries(it.response ?: mutableListOf())
                else -> {}
            }
        }

        viewModel.alertCaseDispatcherTriggerLiveData.observe(this) {
            // Null trigger values are ignored, and so are null driver triggers below.
            if (it != null) openMonitorCaseDetail(it.caseId, it.driverId, it.category)
        }

        viewModel.alertCaseDriverTriggerLiveData.observe(this) {
            if (it != null) showCaseDetail(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Counts are reported only when the host activity implements AlertCountListener.
        if (context is AlertCountListener) listener = context
    }

    private fun updateAlertSummaries(data: List<AlertListItem>) {
        adapter?.setItems(data)
        // Only header items add to the total: headers with counts 2 and 3 plus any number of child
        // rows give 5.
        var total = 0
        data.forEach { item ->
            if (item is AlertListItem.AlertHeaderItem) total += item.count
        }
        listener?.onCountChanged(total)
    }

    private fun hideRefreshing() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
    }

    private fun showCaseDetail(caseResponse: CaseResponse) {
        val viewModel: CaseInformation = CaseViewModelTransform.toCaseViewModel(context, caseResponse)
        val caseVO = CaseViewModelTransform.toIncidentCaseVO(caseResponse)
        // Stored before routing so the later showStatusMessage callback can read this case.
        this.caseResponse = caseResponse
        caseVO?.let {
            // Runs only when the case converts to a non-null IncidentCaseVO. It marks the case in
            // progress, saves it, and then asks the presenter to update the status; otherwise an
            // alert snackbar is shown.
            AppPreferences.setInProgress(context, true)
            IncidentCaseHelper.saveIncidentCase(activity, caseVO)
            caseRouting?.updateStatus(true, caseVO, viewModel)
        } ?: SnackbarHelper.showSnackbar(activity, "ERR! Incident object is null!", SnackbarHelper.SnackbarType.ALERT)
    }

    private fun openMonitorCaseDetail(caseId: String, driverId: Int, category: String) {
        startActivity(MonitorCaseDetailActivity.createIntent(activity, caseId, driverId, category))
    }

    //--------------status
    override fun showLoading() {
        // This loading callback sets the driver status to ON_CASE instead of showing any progress
        // UI.
        ServiceProxy.setStatus(DriverStatus.ON_CASE)
    }

    override fun showStatusMessage(message: CaseStatus) {
        AppPreferences.saveVehicleDisplay(
            requireContext(),
            VehicleFromModelUtility.vehicleDescription(caseResponse)
        )

        val intent = Intent(context, BaseCaseUIFlowActivity::class.java)
        intent.putExtra("photoType", message.type)
        // Falls back to 0 when no case has been stored through showCaseDetail.
        intent.putExtra("caseId", caseResponse?.caseId ?: 0)
        startActivityForResult(intent, REQUEST_CODE_FOR_REFRESH_INFO)

        afterNavigation()

    }

    override fun navigateToStatus(status: ServiceStatus, vm: CaseInformation) {
        val intent = Intent(context, CaseInformationActivityNew::class.java)
        // Sends the case view model and the numeric status code to the case information screen.
        intent.putExtra("KEY_VIEW_MODEL", vm)
        intent.putExtra("caseStatus", status.code)
        startActivityForResult(intent, REQUEST_CODE_FOR_REFRESH_INFO)

        afterNavigation()


    }

    override fun refreshCase(caseVO: IncidentCaseVO?) {
        // Forwards the updated case, which may be null, to ServiceProxy.
        ServiceProxy.setIncidentCase(context, caseVO)
    }

    override fun refreshContent() {
        loadAlertSummaries(authKey)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever the resultCode was, so cancelled flows also refresh the list.
        if (requestCode == REQUEST_CODE_FOR_REFRESH_INFO) {
            loadAlertSummaries(authKey)
        }
    }
}
