/*
 * Resolves data-binding objects for this app's layouts. getDataBinder turns an Android layout
 * resource id into a small local id through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag
 * against the expected "layout/<name>_0" string, and builds the one binding class paired with that
 * layout. getLayoutId runs the other way, from such a tag back to the resource id through
 * LayoutIdMap, and convertBrIdToString turns binding variable ids into names through
 * InnerBrLookup. All three tables are static, filled once in static initializers and only read
 * afterwards. The two nested holders are initialized on first access of their fields.
 */
package com.peldetra.hexalitepa;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldetra.hexalitepa.databinding.ActionButtonsBinding;
import com.peldetra.hexalitepa.databinding.AppBarBinding;
import com.peldetra.hexalitepa.databinding.AppBarBinding2;
import com.peldetra.hexalitepa.databinding.BadgeItemBinding;
import com.peldetra.hexalitepa.databinding.CaseCategoryBindingImpl;
import com.peldetra.hexalitepa.databinding.CaseDetailBinding;
import com.peldetra.hexalitepa.databinding.CaseDetailBinding3;
import com.peldetra.hexalitepa.databinding.CaseDetailMapBindingImpl;
import com.peldetra.hexalitepa.databinding.CaseListBinding;
import com.peldetra.hexalitepa.databinding.CaseResponseBinding;
import com.peldetra.hexalitepa.databinding.CaseToDispatchBinding2;
import com.peldetra.hexalitepa.databinding.CaseToDispatchBinding4;
import com.peldetra.hexalitepa.databinding.ChangePasswordBindingImpl;
import com.peldetra.hexalitepa.databinding.DriverInfoBinding;
import com.peldetra.hexalitepa.databinding.DriverItemBinding;
import com.peldetra.hexalitepa.databinding.DriverListBindingImpl;
import com.peldetra.hexalitepa.databinding.EmptyListBindingImpl;
import com.peldetra.hexalitepa.databinding.FormBinding;
import com.peldetra.hexalitepa.databinding.HomeScreenBindingImpl;
import com.peldetra.hexalitepa.databinding.IncidentCaseDetailBindingImpl;
import com.peldetra.hexalitepa.databinding.ListFragmentBindingImpl;
import com.peldetra.hexalitepa.databinding.ListItemBinding;
import com.peldetra.hexalitepa.databinding.LoginBindingImpl;
import com.peldetra.hexalitepa.databinding.MainToolbarBinding;
import com.peldetra.hexalitepa.databinding.MainWithTabsBinding;
import com.peldetra.hexalitepa.databinding.MapLayoutBindingImpl;
import com.peldetra.hexalitepa.databinding.MediaUploadBindingImpl;
import com.peldetra.hexalitepa.databinding.MonitorCaseBindingImpl;
import com.peldetra.hexalitepa.databinding.MonitorCaseDetailBindingImpl;
import com.peldetra.hexalitepa.databinding.MonitorListBindingImpl;
import com.peldetra.hexalitepa.databinding.PhotoItemBindingImpl;
import com.peldetra.hexalitepa.databinding.RecyclerRefreshBindingImpl;
import com.peldetra.hexalitepa.databinding.RejectCaseBindingImpl;
import com.peldetra.hexalitepa.databinding.ScriptStartLayoutBinding;
import com.peldetra.hexalitepa.databinding.SearchResultsBinding;
import com.peldetra.hexalitepa.databinding.SectionHeaderBindingImpl;
import com.peldetra.hexalitepa.databinding.ToolbarBinding;
import com.peldetra.hexalitepa.databinding.ToolbarLayoutBinding;
import com.peldetra.hexalitepa.databinding.UploadItemLayoutBinding;
import com.peldetra.hexalitepa.databinding.VehiclePlateBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Three places must agree for each layout: a LAYOUT_ constant with its INTERNAL_LAYOUT_ID_LOOKUP
 * entry, a case in the single-view getDataBinder, and a tag entry in LayoutIdMap. Each holds the
 * same 40 layouts now. A layout left out of the lookup makes getDataBinder return null for it. A
 * lookup entry without a case falls out of the switch and also returns null. A tag missing from
 * LayoutIdMap makes getLayoutId return 0.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids run from 1 to 41 with no zero (19 is free). SparseIntArray.get returns 0 for a
   * missing key, so 0 must stay free to mean "not a layout of this mapper". A new constant must be
   * unique and positive, or its layout is silently treated as unknown.
   */
  private static final int LAYOUT_ACTIVITYCASEDETAIL = 1;

  private static final int LAYOUT_ACTIVITYCASEINFO = 2;

  private static final int LAYOUT_ACTIVITYCENTERSERVICE = 3;

  private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 4;

  private static final int LAYOUT_ACTIVITYDRIVERLIST = 5;

  private static final int LAYOUT_ACTIVITYDRIVERREJECTCASE = 6;

  private static final int LAYOUT_ACTIVITYFAULT = 7;

  private static final int LAYOUT_ACTIVITYHEXALITEALERTDIALOG = 8;

  private static final int LAYOUT_ACTIVITYLOGINORIGINAL = 9;

  private static final int LAYOUT_ACTIVITYMEDIAUPLOAD = 10;

  private static final int LAYOUT_ACTIVITYMONITORINFO = 11;

  private static final int LAYOUT_ACTIVITYREJECTCASE = 12;

  private static final int LAYOUT_BUBBLEDRIVERMAP = 13;

  private static final int LAYOUT_DIALOGFULLCASEDETAIL = 14;

  private static final int LAYOUT_DIALOGRETRYCOMPLETEMEDIAUPLOAD = 15;

  private static final int LAYOUT_DIALOGVOICERECORDING = 16;

  private static final int LAYOUT_FRAGMENTAMAP = 17;

  private static final int LAYOUT_FRAGMENTCASEINFO = 18;

  private static final int LAYOUT_FRAGMENTDRIVERLIST = 20;

  private static final int LAYOUT_FRAGMENTDRIVERLISTMAP = 21;

  private static final int LAYOUT_FRAGMENTHOMECONTENT = 22;

  private static final int LAYOUT_FRAGMENTMONITORJOBS = 23;

  private static final int LAYOUT_FRAGMENTSERVICE1 = 24;

  private static final int LAYOUT_FRAGMENTTILEGRIDPHOTOUPLOAD = 25;

  private static final int LAYOUT_FRAGMENTTRUCKLIST = 26;

  private static final int LAYOUT_ITEMCASE = 27;

  private static final int LAYOUT_ITEMCATEGORY = 28;

  private static final int LAYOUT_ITEMMEDIAUPLOADCHILD = 29;

  private static final int LAYOUT_ITEMMEDIAUPLOADGROUP = 30;

  private static final int LAYOUT_ITEMRECYCLEVIEWCASETODISPATCH = 31;

  private static final int LAYOUT_ITEMRECYCLEVIEWDRIVERLIST = 32;

  private static final int LAYOUT_ITEMRECYCLEVIEWMONITORGROUP = 33;

  private static final int LAYOUT_ITEMRECYCLEVIEWMONITORITEM = 34;

  private static final int LAYOUT_ITEMTRUCK = 35;

  private static final int LAYOUT_ITEMUPLOADPHOTO = 36;

  private static final int LAYOUT_ROUTEACTIVITY = 37;

  private static final int LAYOUT_VIEWAPPBAR = 38;

  private static final int LAYOUT_VIEWAPPBARWITHINDICATOR = 39;

  private static final int LAYOUT_VIEWAPPBARWITHTABS = 40;

  /**
   * These values must stay compile-time constants, because the switch in getDataBinder uses them
   * as case labels. No two may be equal, since duplicate case labels do not compile.
   */
  private static final int LAYOUT_VIEWPHOTOUPLOADCATEGORY = 41;

  /**
   * The capacity of 40 equals the number of entries put below. It is only an initial size: a 41st
   * entry still works, and the array grows.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(40);

  static {
    // Keys are resource ids from R.layout and values are the local ids above. A put with a key
    // already present replaces its value, so each resource id must appear once. Example:
    // R.layout.item_truck stores 35, so a later lookup of that id selects the LAYOUT_ITEMTRUCK
    // case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_case_detail, LAYOUT_ACTIVITYCASEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_case_info, LAYOUT_ACTIVITYCASEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_center_service, LAYOUT_ACTIVITYCENTERSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_driver_list, LAYOUT_ACTIVITYDRIVERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_driver_reject_case, LAYOUT_ACTIVITYDRIVERREJECTCASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_fault, LAYOUT_ACTIVITYFAULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_hexalite_alert_dialog, LAYOUT_ACTIVITYHEXALITEALERTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_login_original, LAYOUT_ACTIVITYLOGINORIGINAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_media_upload, LAYOUT_ACTIVITYMEDIAUPLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_monitor_info, LAYOUT_ACTIVITYMONITORINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.activity_reject_case, LAYOUT_ACTIVITYREJECTCASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.bubble_driver_map, LAYOUT_BUBBLEDRIVERMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.dialog_full_case_detail, LAYOUT_DIALOGFULLCASEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.dialog_retry_complete_media_upload, LAYOUT_DIALOGRETRYCOMPLETEMEDIAUPLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.dialog_voice_recording, LAYOUT_DIALOGVOICERECORDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_amap, LAYOUT_FRAGMENTAMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_case_info, LAYOUT_FRAGMENTCASEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_driver_list, LAYOUT_FRAGMENTDRIVERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_driver_list_map, LAYOUT_FRAGMENTDRIVERLISTMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_home_content, LAYOUT_FRAGMENTHOMECONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_monitor_jobs, LAYOUT_FRAGMENTMONITORJOBS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_service1, LAYOUT_FRAGMENTSERVICE1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_tile_grid_photo_upload, LAYOUT_FRAGMENTTILEGRIDPHOTOUPLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.fragment_truck_list, LAYOUT_FRAGMENTTRUCKLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_case, LAYOUT_ITEMCASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_category, LAYOUT_ITEMCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_media_upload_child, LAYOUT_ITEMMEDIAUPLOADCHILD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_media_upload_group, LAYOUT_ITEMMEDIAUPLOADGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_recycle_view_case_to_dispatch, LAYOUT_ITEMRECYCLEVIEWCASETODISPATCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_recycle_view_driver_list, LAYOUT_ITEMRECYCLEVIEWDRIVERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_recycle_view_monitor_group, LAYOUT_ITEMRECYCLEVIEWMONITORGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_recycle_view_monitor_item, LAYOUT_ITEMRECYCLEVIEWMONITORITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_truck, LAYOUT_ITEMTRUCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.item_upload_photo, LAYOUT_ITEMUPLOADPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.route_activity, LAYOUT_ROUTEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.view_appbar, LAYOUT_VIEWAPPBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.view_appbar_with_indicator, LAYOUT_VIEWAPPBARWITHINDICATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.view_appbar_with_tabs, LAYOUT_VIEWAPPBARWITHTABS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.peldetra.hexalitepa.R.layout.view_photo_upload_category, LAYOUT_VIEWPHOTOUPLOADCATEGORY);
  }

  /**
   * Name of a binding variable id (BR), or null for an id no layout of this mapper declares.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first call reads sKeys and so runs the one-time static initializer of InnerBrLookup.
    // Example: passing BR.item yields "item", and passing 5, 6 or 7 yields "viewModel".
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * The initial capacity of 15 matches the fifteen puts below. If some BR constants share a value
   * there are fewer entries, so the array never needs more room while this block runs.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(15);
    static {
      // Order of puts matters only where two keys are equal: SparseArray.put replaces the value
      // stored under an existing key, so the later name wins.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.caseResponse, "caseResponse");
      sKeys.put(BR.caseDetailHandler, "caseDetailHandler");
      sKeys.put(BR.caseCategory, "caseCategory");
      // 4 is both "activity" (case detail, monitor detail) and "handler" (home).
      sKeys.put(BR.handler, "handler");
      // Ids 5, 6 and 7 are literal and all map to "viewModel", so the returned name alone does not
      // tell these three ids apart.
      sKeys.put(5, "viewModel");
      sKeys.put(6, "viewModel");
      sKeys.put(7, "viewModel");
      sKeys.put(BR.item, "item");
      sKeys.put(BR.listener, "listener");
      sKeys.put(BR.vehicle, "vehicle");
      sKeys.put(BR.view, "view");
      // BR.viewModel also maps to "viewModel". If it equals 5, 6 or 7, this put replaces that
      // entry with the same string, so the result is unchanged either way.
      sKeys.put(BR.viewModel, "viewModel");
      sKeys.put(BR.dispatchViewModel, "dispatchViewModel");
      sKeys.put(BR.statusFormatter, "statusFormatter");
    }
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for the one mapper added. A new list and a new base-adapters mapper are made on each
    // call, so a caller that changes the list does not affect later calls.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns the binding for one inflated root view. Example: layoutId R.layout.view_appbar gives
   * local id 38, and a tag of "layout/view_appbar_0" yields a new ToolbarBinding. Any other
   * non-null tag throws IllegalArgumentException, and an id not in the lookup returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only a positive local id reaches the view. For unknown ids the view is never touched, so
    // even a null view passes without error and the method returns null.
    if(localizedLayoutId > 0) {
      // From here a non-null view is required, since getTag is called on it. The tag is read once
      // and reused for both the comparison and the error message.
      final Object tag = view.getTag();
      // A root view without a tag cannot be matched to a layout, so this fails with a plain
      // RuntimeException instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch: a local id present in the lookup but lacking a case here would
      // drop out of the switch and reach the final return null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCASEDETAIL: {
          // The literal is the receiver of equals, so a tag that is not a String, or carries other
          // text such as a different suffix, fails the test instead of throwing here. The same
          // string is this layout's key in LayoutIdMap.
          if ("layout/activity_case_detail_0".equals(tag)) {
            // The binding class is not named after the layout. A caller that casts the result for
            // activity_case_detail must cast to MainToolbarBinding, or it gets a
            // ClassCastException.
            return new MainToolbarBinding(bindingComponent, view);
          }
          // String concatenation puts the tag's toString into the message, so a non-String tag is
          // shown as whatever that method returns.
          throw new IllegalArgumentException("The tag for activity_case_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCASEINFO: {
          if ("layout/activity_case_info_0".equals(tag)) {
            // activity_case_info uses CaseDetailBinding, while fragment_case_info further down
            // uses the separate class CaseDetailBinding3. The two are not interchangeable when
            // casting.
            return new CaseDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_case_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCENTERSERVICE: {
          if ("layout/activity_center_service_0".equals(tag)) {
            return new MainWithTabsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_center_service is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHANGEPASSWORD: {
          if ("layout/activity_change_password_0".equals(tag)) {
            return new ChangePasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_password is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDRIVERLIST: {
          if ("layout/activity_driver_list_0".equals(tag)) {
            return new DriverListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_driver_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDRIVERREJECTCASE: {
          if ("layout/activity_driver_reject_case_0".equals(tag)) {
            return new FormBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_driver_reject_case is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFAULT: {
          if ("layout/activity_fault_0".equals(tag)) {
            return new ToolbarLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_fault is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHEXALITEALERTDIALOG: {
          if ("layout/activity_hexalite_alert_dialog_0".equals(tag)) {
            // The alert-dialog layout is paired with EmptyListBindingImpl, and this is the only
            // case that constructs that class.
            return new EmptyListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_hexalite_alert_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINORIGINAL: {
          if ("layout/activity_login_original_0".equals(tag)) {
            return new LoginBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_original is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMEDIAUPLOAD: {
          if ("layout/activity_media_upload_0".equals(tag)) {
            return new MediaUploadBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_media_upload is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMONITORINFO: {
          if ("layout/activity_monitor_info_0".equals(tag)) {
            // activity_monitor_info returns MonitorCaseDetailBindingImpl.
            // item_recycle_view_monitor_item returns the different class MonitorCaseBindingImpl.
            return new MonitorCaseDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_monitor_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREJECTCASE: {
          if ("layout/activity_reject_case_0".equals(tag)) {
            return new RejectCaseBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_reject_case is invalid. Received: " + tag);
        }
        case  LAYOUT_BUBBLEDRIVERMAP: {
          if ("layout/bubble_driver_map_0".equals(tag)) {
            return new DriverInfoBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for bubble_driver_map is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFULLCASEDETAIL: {
          if ("layout/dialog_full_case_detail_0".equals(tag)) {
            // dialog_full_case_detail returns CaseToDispatchBinding2, a different class from the
            // CaseToDispatchBinding4 returned for item_recycle_view_case_to_dispatch.
            return new CaseToDispatchBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_full_case_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRETRYCOMPLETEMEDIAUPLOAD: {
          if ("layout/dialog_retry_complete_media_upload_0".equals(tag)) {
            return new ActionButtonsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_retry_complete_media_upload is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVOICERECORDING: {
          if ("layout/dialog_voice_recording_0".equals(tag)) {
            return new ScriptStartLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_voice_recording is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAMAP: {
          if ("layout/fragment_amap_0".equals(tag)) {
            return new MapLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_amap is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCASEINFO: {
          if ("layout/fragment_case_info_0".equals(tag)) {
            return new CaseDetailBinding3(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_case_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDRIVERLIST: {
          if ("layout/fragment_driver_list_0".equals(tag)) {
            // fragment_driver_list gets RecyclerRefreshBindingImpl, whereas activity_driver_list
            // gets DriverListBindingImpl. The two resource ids map to local ids 20 and 5.
            return new RecyclerRefreshBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_driver_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDRIVERLISTMAP: {
          if ("layout/fragment_driver_list_map_0".equals(tag)) {
            // fragment_driver_list_map is bound by CaseDetailMapBindingImpl, not by the class used
            // for fragment_driver_list.
            return new CaseDetailMapBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_driver_list_map is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMECONTENT: {
          if ("layout/fragment_home_content_0".equals(tag)) {
            return new HomeScreenBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMONITORJOBS: {
          if ("layout/fragment_monitor_jobs_0".equals(tag)) {
            return new MonitorListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_monitor_jobs is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSERVICE1: {
          if ("layout/fragment_service1_0".equals(tag)) {
            return new ListFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_service1 is invalid. Received: " + tag);
        }
        // fragment_tile_grid_photo_upload is bound by CaseListBinding. Keep this pairing as it is
        // when editing the layout.
        case  LAYOUT_FRAGMENTTILEGRIDPHOTOUPLOAD: {
          if ("layout/fragment_tile_grid_photo_upload_0".equals(tag)) {
            return new CaseListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tile_grid_photo_upload is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTRUCKLIST: {
          if ("layout/fragment_truck_list_0".equals(tag)) {
            return new SearchResultsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_truck_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCASE: {
          if ("layout/item_case_0".equals(tag)) {
            return new CaseResponseBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_case is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCATEGORY: {
          if ("layout/item_category_0".equals(tag)) {
            return new BadgeItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEDIAUPLOADCHILD: {
          if ("layout/item_media_upload_child_0".equals(tag)) {
            return new UploadItemLayoutBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_media_upload_child is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEDIAUPLOADGROUP: {
          if ("layout/item_media_upload_group_0".equals(tag)) {
            return new SectionHeaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_media_upload_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECYCLEVIEWCASETODISPATCH: {
          if ("layout/item_recycle_view_case_to_dispatch_0".equals(tag)) {
            return new CaseToDispatchBinding4(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_recycle_view_case_to_dispatch is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECYCLEVIEWDRIVERLIST: {
          if ("layout/item_recycle_view_driver_list_0".equals(tag)) {
            return new DriverItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_recycle_view_driver_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECYCLEVIEWMONITORGROUP: {
          if ("layout/item_recycle_view_monitor_group_0".equals(tag)) {
            // The monitor group row is bound by CaseCategoryBindingImpl, and the monitor item row
            // in the next case by MonitorCaseBindingImpl.
            return new CaseCategoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_recycle_view_monitor_group is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECYCLEVIEWMONITORITEM: {
          if ("layout/item_recycle_view_monitor_item_0".equals(tag)) {
            return new MonitorCaseBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_recycle_view_monitor_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMTRUCK: {
          if ("layout/item_truck_0".equals(tag)) {
            return new VehiclePlateBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_truck is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUPLOADPHOTO: {
          if ("layout/item_upload_photo_0".equals(tag)) {
            return new PhotoItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_upload_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_ROUTEACTIVITY: {
          if ("layout/route_activity_0".equals(tag)) {
            return new IncidentCaseDetailBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for route_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAPPBAR: {
          if ("layout/view_appbar_0".equals(tag)) {
            return new ToolbarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_appbar is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAPPBARWITHINDICATOR: {
          if ("layout/view_appbar_with_indicator_0".equals(tag)) {
            // view_appbar_with_indicator and view_appbar_with_tabs return AppBarBinding and
            // AppBarBinding2 respectively, while plain view_appbar returns ToolbarBinding.
            return new AppBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_appbar_with_indicator is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAPPBARWITHTABS: {
          if ("layout/view_appbar_with_tabs_0".equals(tag)) {
            return new AppBarBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_appbar_with_tabs is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPHOTOUPLOADCATEGORY: {
          if ("layout/view_photo_upload_category_0".equals(tag)) {
            // view_photo_upload_category, the highest local id (41), is bound by ListItemBinding.
            return new ListItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_photo_upload_category is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the local id is 0, meaning the layout is not listed here. Every listed id
    // either returns or throws inside its case.
    return null;
  }

  /**
   * Multi-root overload that returns null in every case that does not throw. Null or empty arrays
   * return at once, and for known layouts only the first view's tag is checked. No binding is ever
   * built here, so callers get null for every layout of this mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Checked before views[0] is read. Without it, an empty array would throw
    // ArrayIndexOutOfBoundsException and a null array a NullPointerException.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as in the single-view method. The tag check below runs only for layouts of
    // this mapper, and its result never selects a binding.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first element is inspected. A null first element throws NullPointerException, and
      // later elements are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // Same rule as the single-view method: a known layout whose first view has no tag fails
        // instead of returning null.
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: maps a tag string to its R.layout id, with 0 for
   * anything unknown. Example: "layout/item_truck_0" gives R.layout.item_truck, while
   * "layout/item_truck_1" gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning here keeps a null tag away from LayoutIdMap, so it neither runs that class's
    // static initializer nor does a lookup. HashMap itself would accept a null key.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    // The ternary unboxes tmpVal only when it is non-null. Returning it directly would throw
    // NullPointerException on unboxing for an unknown tag.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Each key must match, character for character, the literal checked in the matching
   * getDataBinder case. Then a tag accepted here also passes that check for the id it returns.
   */
  private static class LayoutIdMap {
    /**
     * Asking for 40 gives a table of 64 buckets. With the default load factor of 0.75 it resizes
     * only after 48 entries, so the 40 puts below cause no rehash.
     */
    static final HashMap<String, Integer> layoutIds = new HashMap<>(40);
    static {
      // Keys must be unique strings. A repeated key would replace its earlier value, leaving that
      // tag mapped to the last id put.
      layoutIds.put("layout/activity_case_detail_0", com.peldetra.hexalitepa.R.layout.activity_case_detail);
      layoutIds.put("layout/activity_case_info_0", com.peldetra.hexalitepa.R.layout.activity_case_info);
      layoutIds.put("layout/activity_center_service_0", com.peldetra.hexalitepa.R.layout.activity_center_service);
      layoutIds.put("layout/activity_change_password_0", com.peldetra.hexalitepa.R.layout.activity_change_password);
      layoutIds.put("layout/activity_driver_list_0", com.peldetra.hexalitepa.R.layout.activity_driver_list);
      layoutIds.put("layout/activity_driver_reject_case_0", com.peldetra.hexalitepa.R.layout.activity_driver_reject_case);
      layoutIds.put("layout/activity_fault_0", com.peldetra.hexalitepa.R.layout.activity_fault);
      layoutIds.put("layout/activity_hexalite_alert_dialog_0", com.peldetra.hexalitepa.R.layout.activity_hexalite_alert_dialog);
      layoutIds.put("layout/activity_login_original_0", com.peldetra.hexalitepa.R.layout.activity_login_original);
      layoutIds.put("layout/activity_media_upload_0", com.peldetra.hexalitepa.R.layout.activity_media_upload);
      layoutIds.put("layout/activity_monitor_info_0", com.peldetra.hexalitepa.R.layout.activity_monitor_info);
      layoutIds.put("layout/activity_reject_case_0", com.peldetra.hexalitepa.R.layout.activity_reject_case);
      layoutIds.put("layout/bubble_driver_map_0", com.peldetra.hexalitepa.R.layout.bubble_driver_map);
      layoutIds.put("layout/dialog_full_case_detail_0", com.peldetra.hexalitepa.R.layout.dialog_full_case_detail);
      layoutIds.put("layout/dialog_retry_complete_media_upload_0", com.peldetra.hexalitepa.R.layout.dialog_retry_complete_media_upload);
      layoutIds.put("layout/dialog_voice_recording_0", com.peldetra.hexalitepa.R.layout.dialog_voice_recording);
      layoutIds.put("layout/fragment_amap_0", com.peldetra.hexalitepa.R.layout.fragment_amap);
      layoutIds.put("layout/fragment_case_info_0", com.peldetra.hexalitepa.R.layout.fragment_case_info);
      layoutIds.put("layout/fragment_driver_list_0", com.peldetra.hexalitepa.R.layout.fragment_driver_list);
      layoutIds.put("layout/fragment_driver_list_map_0", com.peldetra.hexalitepa.R.layout.fragment_driver_list_map);
      layoutIds.put("layout/fragment_home_content_0", com.peldetra.hexalitepa.R.layout.fragment_home_content);
      layoutIds.put("layout/fragment_monitor_jobs_0", com.peldetra.hexalitepa.R.layout.fragment_monitor_jobs);
      layoutIds.put("layout/fragment_service1_0", com.peldetra.hexalitepa.R.layout.fragment_service1);
      layoutIds.put("layout/fragment_tile_grid_photo_upload_0", com.peldetra.hexalitepa.R.layout.fragment_tile_grid_photo_upload);
      layoutIds.put("layout/fragment_truck_list_0", com.peldetra.hexalitepa.R.layout.fragment_truck_list);
      layoutIds.put("layout/item_case_0", com.peldetra.hexalitepa.R.layout.item_case);
      layoutIds.put("layout/item_category_0", com.peldetra.hexalitepa.R.layout.item_category);
      layoutIds.put("layout/item_media_upload_child_0", com.peldetra.hexalitepa.R.layout.item_media_upload_child);
      layoutIds.put("layout/item_media_upload_group_0", com.peldetra.hexalitepa.R.layout.item_media_upload_group);
      layoutIds.put("layout/item_recycle_view_case_to_dispatch_0", com.peldetra.hexalitepa.R.layout.item_recycle_view_case_to_dispatch);
      layoutIds.put("layout/item_recycle_view_driver_list_0", com.peldetra.hexalitepa.R.layout.item_recycle_view_driver_list);
      layoutIds.put("layout/item_recycle_view_monitor_group_0", com.peldetra.hexalitepa.R.layout.item_recycle_view_monitor_group);
      layoutIds.put("layout/item_recycle_view_monitor_item_0", com.peldetra.hexalitepa.R.layout.item_recycle_view_monitor_item);
      layoutIds.put("layout/item_truck_0", com.peldetra.hexalitepa.R.layout.item_truck);
      layoutIds.put("layout/item_upload_photo_0", com.peldetra.hexalitepa.R.layout.item_upload_photo);
      layoutIds.put("layout/route_activity_0", com.peldetra.hexalitepa.R.layout.route_activity);
      layoutIds.put("layout/view_appbar_0", com.peldetra.hexalitepa.R.layout.view_appbar);
      layoutIds.put("layout/view_appbar_with_indicator_0", com.peldetra.hexalitepa.R.layout.view_appbar_with_indicator);
      layoutIds.put("layout/view_appbar_with_tabs_0", com.peldetra.hexalitepa.R.layout.view_appbar_with_tabs);
      // Last of the 40 tags, one for each lookup entry and switch case above.
      layoutIds.put("layout/view_photo_upload_category_0", com.peldetra.hexalitepa.R.layout.view_photo_upload_category);
    }
  }
}
