/*
 * Shows the alert summary as an expandable list fed by an activity-scoped view model, and reports
 * the summed alert count to a host that implements AlertCountListener. Loads start when the view
 * is created, when the page becomes visible, on swipe, on refreshContent and on return from a
 * launched screen. A tapped case, or one pushed through the driver-trigger LiveData, goes through
 * showCase to the status presenter. The StatusUpdateView callbacks here then open case screens for
 * a result, and that result triggers a reload.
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
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.result.Resource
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
import com.peldetra.hexalitepa.util.AppPreferences
import com.peldetra.hexalitepa.util.IncidentCaseHelper
import com.peldetra.hexalitepa.util.SnackbarHelper
import com.peldetra.hexalitepa.util.VehicleFromModelUtility
import com.peldetra.hexalitepa.vo.IncidentCaseVO
import com.peldetra.hexalitepa.vo.ServiceStatus

class AlertSummaryFragment : TabPageFragment(), StatusUpdateView {

    // Request code to refresh the case info
    private val REQUEST_CODE_FOR_REFRESH_INFO = 1001

    /**
     * Scoped to the activity, so the instance and its LiveData outlive this fragment's view and
     * are shared with other fragments in that activity.
     */
    private val viewModel: AlertSummaryViewModel by activityViewModels()

    /**
     * Set in onCreate from the stored login display name and passed to every load; onCreate runs
     * before onViewCreated, so the first load sees it set.
     */
    private lateinit var authKey: String
    private var adapter: ServiceExpandableAdapter? = null
    /**
     * Stays null when the host does not implement AlertCountListener, and counts are then not
     * reported.
     */
    private var listener: AlertCountListener? = null

    /**
     * Last case handed to showCase; showStatusMessage reads it for the vehicle description and
     * case id.
     */
    private var caseResponse: CaseResponse? = null

    /**
     * Presenter built with this fragment as its view; the StatusUpdateView overrides below are
     * that view side.
     */
    private var caseRouting: StatusUpdateCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AlertCountListener) listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authKey = AppPreferences.getLoginDisplayName(context)

        caseRouting = StatusUpdatePresenter(this, MediaUploadRepositoryImpl())

        // Observers follow the fragment lifecycle, not the view's, so they register once per
        // instance; their view lookups use safe calls because no view may exist.
        observeViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // layout resource of this screen
        return inflater.inflate(2131492971, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        setupRefreshListener()
        refreshCases(authKey)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads each time the page is shown; the isAdded check skips calls made while the
        // fragment is not attached.
        if (isVisibleToUser && isAdded) refreshCases(authKey)
    }

    private fun setupAdapter() {
        // The adapter starts empty and is filled by updateList; a tapped item whose metaData is
        // null does nothing.
        adapter = ServiceExpandableAdapter(arrayListOf()) { item ->
            item.metaData?.let { caseModel ->
                showCase(caseModel)
            }
        }
        view?.findViewById<ExpandableListView>(R.id.list_alert_summary)?.setAdapter(adapter)
    }

    private fun setupRefreshListener() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.setOnRefreshListener { refreshCases(authKey) }
    }

    private fun observeViewModel() {
        // Every emitted resource stops the spinner, but only Success replaces the list; a null
        // response becomes an empty list, reporting 0.
        viewModel.alertSummaryLiveData.observe(this, Observer { resource ->
            hideRefreshIndicator()
            if (resource is Resource.Success) {
                @Suppress("UNCHECKED_CAST")
                val models = resource.response as List<AlertListItem>?
                updateList(models ?: arrayListOf())
            }
        })

        viewModel.alertCaseDriverTriggerLiveData.observe(this, Observer { case ->
            case?.let { showCase(it) }
        })
    }

    private fun updateList(models: List<AlertListItem>) {
        adapter?.setItems(models)

        // headers are not counted, every other entry adds its own count
        val alertCount = models.filter { it !is AlertListItem.AlertHeaderItem }.sumOf { it.count }

        listener?.onCountChanged(alertCount)
    }

    private fun refreshCases(authKey: String) {
        // The spinner is turned on first and only cleared by the observer; without a context no
        // load is requested.
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = true
        context?.let {
            viewModel.loadDispatcherAndDriverSummary(it, authKey)
        }
    }

    override fun showLoading() {
        // Shows no progress UI; it sets the driver status to ON_CASE through ServiceProxy.
        ServiceProxy.setStatus(DriverStatus.ON_CASE)
    }

    override fun navigateToStatus(status: ServiceStatus, vm: CaseInformation) {
        val intent = Intent(context, CaseInformationActivityNew::class.java).apply {
            putExtra("KEY_VIEW_MODEL", vm)
            putExtra("caseStatus", status.code)
        }
        startActivityForResult(intent, REQUEST_CODE_FOR_REFRESH_INFO)
        afterNavigation()
    }

    override fun refreshCase(vo: IncidentCaseVO?) {
        ServiceProxy.setIncidentCase(context, vo)
    }

    override fun refreshContent() {
        refreshCases(authKey)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are ignored: any return from either launched screen reloads, whether
        // the user finished or backed out.
        if (requestCode == REQUEST_CODE_FOR_REFRESH_INFO) {
            refreshCases(authKey)
        }
    }

    private fun showCase(case: CaseResponse) {
        val driverCase =
            CaseViewModelTransform.toCaseViewModel(
                context, case
            )
        val incident = CaseViewModelTransform.toIncidentCaseVO(case)
        // Stored before the presenter is called so showStatusMessage can read this case.
        caseResponse = case
        // With no incident, nothing is saved and only an error snackbar appears; otherwise the
        // in-progress flag and incident are written before the presenter runs.
        incident?.let {
            AppPreferences.setInProgress(context, true)
            IncidentCaseHelper.saveIncidentCase(hostActivity, it)
            caseRouting?.updateStatus(true, incident, driverCase)
        } ?: SnackbarHelper.showSnackbar(hostActivity, "ERR! Incident object is null!", SnackbarHelper.SnackbarType.ALERT)
    }

    override fun showStatusMessage(type: CaseStatus) {
        // requireContext throws if detached; with no stored case, null is passed for the
        // description and the case id extra falls back to 0.
        AppPreferences.saveVehicleDisplay(requireContext(), VehicleFromModelUtility.vehicleDescription(caseResponse))
        val intent = Intent(context, BaseCaseUIFlowActivity::class.java)
        intent.putExtra("photoType", type.type)
        intent.putExtra(
            "caseId",
            caseResponse?.caseId ?: 0
        )
        startActivityForResult(intent, REQUEST_CODE_FOR_REFRESH_INFO)
        afterNavigation()
    }

    private fun hideRefreshIndicator() {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
    }

    companion object {
        @JvmStatic
        fun create(): Fragment {
            return AlertSummaryFragment()
        }
    }
}
