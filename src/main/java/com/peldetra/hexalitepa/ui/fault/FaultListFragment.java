/*
 * Shows one level of a fault-type tree for an incident case and records the chosen leaf fault on
 * the server. The root instance, which has no parent id argument, fetches the fault list over
 * Retrofit, builds a FaultTree and lists its roots. Picking an item with children pushes a new
 * instance that receives the whole list and the parent id, and that instance shows only that
 * parent's children. Picking a leaf sends the fault id for the case, saves the updated case
 * locally and opens the case information screen with a status chosen by service type, finishing
 * the host activity. Titles reach the host through the TitleCallback given to setInteraction.
 */
package com.peldetra.hexalitepa.ui.fault;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.FaultTypeApi;
import com.peldetra.hexalitepa.baseui.BaseFragment;
import com.peldetra.hexalitepa.data.CaseFaultUpdate;
import com.peldetra.hexalitepa.data.FaultList;
import com.peldetra.hexalitepa.data.FaultTree;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;
import com.peldetra.hexalitepa.vo.ServiceType;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaultListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "FaultListFragment";

	private FaultActivity.TitleCallback interAction;

	private IncidentCaseVO incidentCaseVO;

	/**
	 * Set on an item button just before its click is forwarded, so onItemClick knows the fault,
	 * the full tree and that fault's children.
	 */
	class ItemTag {
		FaultList item;
		FaultTree parentList;
		FaultTree children;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fault_list, null, false);
	}

	@Override
	protected void onPostStatusComplete(boolean success, String reason) {

	}

	@Override
	protected void onPostStatusStart() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only clicks forwarded from the row buttons in setupListAdapter arrive here as a Button
		// carrying an ItemTag.
		if (view instanceof Button) {
			ItemTag tag = (ItemTag) view.getTag();
			if (tag.children != null && tag.children.size() > 0) {
				// Fault with sub-faults: open the next level of the tree
				FaultList item = tag.item;
				// The whole tree is passed on, so the child level can find grandchildren without
				// another request.
				FaultListFragment beasFragment = FaultListFragment.newInstanceForParent(incidentCaseVO, item, tag.parentList, item.getFaultId());
				// The callback is not part of the arguments bundle, so it has to be handed to each
				// new level explicitly.
				beasFragment.setInteraction(interAction);
				FragmentTransaction ft = getHostActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.frame_container, beasFragment);
				ft.addToBackStack(null);
				ft.commit();
			} else {
				// Leaf fault: sends the selected fault id for this case, with the login display
				// name as the first API argument.
				FaultTypeApi ftApi = RestServiceFactory.create2(FaultTypeApi.class);
				CaseFaultUpdate m = new CaseFaultUpdate();
				m.setCaseId(incidentCaseVO.getCaseId());
				m.setProviderFaultTypeId(tag.item.getFaultId());
				final Call<ResponseBody> doUpdate = ftApi.updateProviderFaultType(AppPreferences.getLoginDisplayName(getHostActivity()), m);

				try {
					ProgressDialog dialog = ProgressDialogUtility.createProgressDialogById(getHostActivity(), R.string.please_wait);
					// Cancelling the dialog also cancels the call, which then reaches onFailure
					// with isCanceled true and is only logged.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							doUpdate.cancel();
							dialog.dismiss();
						}

					});
					dialog.show();
					doUpdate.enqueue(new Callback<ResponseBody>() {

						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

							// The response can arrive after the fragment is detached, and then the
							// activity must not be touched.
							if (isAdded()) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								if (response.isSuccessful()) {
									// The local case is updated only after the server accepted the
									// change, and it is saved before navigating away.
									incidentCaseVO.setProviderFaultTypeActualId(tag.item.getFaultId());
									incidentCaseVO.setProviderFaultTypeActualName(tag.item.getFaultName());
									try {
										IncidentCaseHelper.saveIncidentCase(getHostActivity(), incidentCaseVO);
										navigateByFaultStatus(incidentCaseVO, null);
									} catch (Exception e) {
										Log.e(TAG, "doUpdateProviderFaultType", e);
										showErrorMessage();
									}
								} else {
									showErrorMessage();
								}
							}

						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							// A cancelled call only logs, because onCancel already dismissed the
							// dialog.
							if (call.isCanceled()) {
								Log.e(TAG, "request was canceled");
							} else {
								Log.e(TAG, "doUpdateProviderFaultTypeError", t);
								if (isAdded()) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									showErrorMessage();
								}
							}
						}

					});

				} catch (Exception e) {
					Log.e(TAG, "doUpdateProviderFaultType", e);
					showErrorMessage();
				}

			}
		}
	}

	/**
	 * Chooses the next case status from the service type: TOWING gives TowingLoad, RSA and
	 * SPECIAL_ASSISTANCE give Repair, and any other type gives ServiceOver. The intent carries the
	 * view model built from the passed case plus the status code. The host activity is then
	 * finished, so back does not return to fault selection. Nothing happens when copy() returns
	 * null.
	 */
	private void navigateByFaultStatus(IncidentCaseVO incidentCaseVO, FaultList f) {
		ServiceType serviceType = incidentCaseVO.getServiceType();
		IncidentCaseVO newVo;

		switch (serviceType) {
		case TOWING:
			newVo = incidentCaseVO.copy();
			if (newVo != null) {
				newVo.setCaseStatus(ServiceStatus.TowingLoad);
				Intent target = new Intent(getHostActivity(), CaseInformationActivityNew.class);
				target.putExtra("KEY_VIEW_MODEL", CaseViewModelTransform.toCaseViewModelFromVo(getHostActivity(), incidentCaseVO));
				target.putExtra("caseStatus", ServiceStatus.TowingLoad.getCode());

				startActivity(target);
				getHostActivity().finish();
			}
			break;
		case RSA:
		case SPECIAL_ASSISTANCE:
			newVo = incidentCaseVO.copy();
			if (newVo != null) {
				newVo.setCaseStatus(ServiceStatus.Repair);
				Intent target = new Intent(getHostActivity(), CaseInformationActivityNew.class);
				target.putExtra("KEY_VIEW_MODEL", CaseViewModelTransform.toCaseViewModelFromVo(getHostActivity(), incidentCaseVO));
				target.putExtra("caseStatus", ServiceStatus.Repair.getCode());

				startActivity(target);
				getHostActivity().finish();
			}
			break;
		default:
			newVo = incidentCaseVO.copy();
			if (newVo != null) {
				newVo.setCaseStatus(ServiceStatus.ServiceOver);
				Intent target = new Intent(getHostActivity(), CaseInformationActivityNew.class);
				target.putExtra("KEY_VIEW_MODEL", CaseViewModelTransform.toCaseViewModelFromVo(getHostActivity(), incidentCaseVO));
				target.putExtra("caseStatus", ServiceStatus.ServiceOver.getCode());

				startActivity(target);
				getHostActivity().finish();
			}
			break;
		}
	}

	/**
	 * Root-level instance: no parent id is stored, so loadContent fetches the list from the
	 * server.
	 */
	public static FaultListFragment newInstance(IncidentCaseVO incidentCaseVO) {
		return FaultListFragment.newInstanceWithItem(incidentCaseVO, null);
	}

	/**
	 * Stores the case and, when given, the current fault, but never a parent id, so the result
	 * still loads as a root level.
	 */
	public static FaultListFragment newInstanceWithItem(IncidentCaseVO incidentCaseVO, FaultList current) {
		Bundle args = new Bundle();
		args.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO", incidentCaseVO);
		if (current != null) {
			args.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_FAULT_VO", current);
		}
		FaultListFragment fragment = new FaultListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Child-level instance: the stored parent id makes loadContent show that fault's children from
	 * the passed list instead of fetching. The parent fault supplies the title.
	 */
	public static FaultListFragment newInstanceForParent(IncidentCaseVO incidentCaseVO, FaultList parent, FaultTree faultList,
			int parentId) {
		Bundle args = new Bundle();
		args.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO", incidentCaseVO);
		args.putParcelableArrayList("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_FAULT_VO_LIST", faultList);
		args.putParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_FAULT_VO", parent);
		args.putInt("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_FAULT_VO_PARENT_ID", parentId);
		FaultListFragment fragment = new FaultListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Shows a progress dialog, then requests the list only when isWithinValidPeriod returns false
	 * and hasActiveAssistance returns true. A successful reply is shown as root faults.
	 */
	private void loadFaultTypes(View rootView, IncidentCaseVO incidentCaseVO) {

		ProgressDialog dialog = ProgressDialogUtility.createProgressDialogById(getHostActivity(), R.string.please_wait);
		dialog.show();
		if (!HexaliteApplication.isWithinValidPeriod(getHostActivity())) {
			if (HexaliteApplication.hasActiveAssistance(getHostActivity())) {
				FaultTypeApi ftApi = RestServiceFactory.create2(FaultTypeApi.class);
				// Every service type other than towing uses the RSA fault list
				Call<List<FaultList>> doFaultType = ftApi.getFaultTypes(AppPreferences.getLoginDisplayName(getHostActivity()),
						incidentCaseVO.getServiceType() != ServiceType.TOWING ? ServiceType.RSA : ServiceType.TOWING);

				doFaultType.enqueue(new Callback<List<FaultList>>() {

					@Override
					public void onResponse(Call<List<FaultList>> call, Response<List<FaultList>> response) {
						// Ignores the reply once the fragment is detached, since dismissing and
						// showing need the host activity.
						if (isAdded()) {
							dialog.dismiss();
							if (response.isSuccessful()) {
								showFaultList(rootView, response.body());
							} else {
								showErrorMessage();
							}
						}

					}

					@Override
					public void onFailure(Call<List<FaultList>> call, Throwable t) {
						// String.valueOf turns a null exception message into "null" for the log.
						Log.e("FaultListError", String.valueOf(t.getMessage()), t);
						if (isAdded()) {
							dialog.dismiss();
							MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, getString(R.string.general_error_message));
						}
					}

				});

			}
		}

	}

	/**
	 * Wraps the server list in a FaultTree and lists only the root faults. The full tree goes
	 * along so each row can look up its own children.
	 */
	private void showFaultList(View rootView, List<FaultList> faultList) {
		FaultTree fullList = new FaultTree();
		fullList.addAll(faultList);
		FaultTree rootList = fullList.findRoots();
		setupListAdapter(rootView, fullList, rootList, this);
	}

	private void showSubFaultList(View rootView, FaultTree fullList, int faultId) {
		FaultTree rootList = fullList.findChildren(faultId);
		setupListAdapter(rootView, fullList, rootList, this);
	}

	/**
	 * Builds the adapter over the given level, while child lookups use fullList. Each getView
	 * inflates a new row and ignores convertView. The row's button forwards its click to itemClick
	 * rather than relying on the ListView's own item click.
	 */
	private void setupListAdapter(View rootView, FaultTree fullList, FaultTree rootList, AdapterView.OnItemClickListener itemClick) {
		ListView lvFaultList = (ListView) rootView.findViewById(R.id.lv_fault_list);

		ArrayAdapter adapter = new ArrayAdapter(getHostActivity(), R.layout.item_simple_list, rootList.toArray()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rootView = View.inflate(getContext(), R.layout.item_simple_list, null);
				rootView.setClickable(true);
				FaultList item = (FaultList) getItem(position);
				Button bntItem = (Button) rootView.findViewById(R.id.btn_service_item);
				bntItem.setText(item.getFaultName());
				FaultTree children = fullList.findChildren(item.getFaultId());
				// Leaf faults have any compound drawable removed, so only faults with sub-faults
				// keep one.
				if (children == null || children.size() == 0) {
					bntItem.setCompoundDrawables(null, null, null, null);
				}
				final ItemTag tag = new ItemTag();
				tag.item = item;
				tag.parentList = fullList;
				tag.children = children;
				bntItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (itemClick != null) {
							// The tag is attached just before forwarding, so onItemClick can read
							// it back with view.getTag().
							bntItem.setTag(tag);
							// The row position is passed as both position and id.
							itemClick.onItemClick(lvFaultList, bntItem, position, position);
						}
					}

				});
				return rootView;
			}

		};

		lvFaultList.setAdapter(adapter);
	}

	private void showErrorMessage() {
		if (isAdded()) {
			MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, getString(R.string.general_error_message));
		}

	}

	protected void loadContent(View rootView) {

		setShowBack(true);
		incidentCaseVO = (IncidentCaseVO) getArguments().getParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_CASE_VO");
		// -1 is the default when no parent id was stored, and any negative value is treated as the
		// root level.
		int parentId = getArguments().getInt("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_FAULT_VO_PARENT_ID", -1);
		if (parentId < 0) {
			if (interAction != null) {
				interAction.onTitleChanged(getString(R.string.title_select_issue));
			}
			loadFaultTypes(rootView, incidentCaseVO);
		} else {
			FaultList current = getArguments().getParcelable("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_FAULT_VO");
			if (interAction != null) {
				// At a child level the title becomes the parent fault's name.
				interAction.onTitleChanged(current.getFaultName());
			}
			ArrayList<FaultList> f = getArguments().getParcelableArrayList("com.peldetra.hexalite.enpoint.common.KEY_INCIDENT_FAULT_VO_LIST");
			FaultTree fullList = new FaultTree();
			// The bundled list is wrapped again in a FaultTree, so findChildren can work on it.
			fullList.addAll(f);
			showSubFaultList(rootView, fullList, parentId);
		}
	}

	public void setInteraction(FaultActivity.TitleCallback interaction) {
		this.interAction = interaction;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Content loads once the view exists, because the loaders look up lv_fault_list inside it.
		loadContent(view);
	}
}
