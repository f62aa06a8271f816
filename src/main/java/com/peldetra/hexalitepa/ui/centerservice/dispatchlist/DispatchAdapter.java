/*
 * Binds each CaseToDispatchViewModel to a data-bound card row showing the case number, requester
 * name, a tappable phone label, fault, times, service status, service title, comment and
 * addresses. The list is the same object the owner passes in; the owner fills it and calls
 * notifyDataSetChanged, and the adapter only reads it. A tap on a row hands the bound item to
 * DispatchView.openDriverList, a tap on the phone label opens the dialer, and the more button
 * shows or hides a detail section. Each holder keeps the model it last bound, so click handlers
 * act on the row as it is shown now.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatchlist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.CaseToDispatchBinding3;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.Service;

import java.util.List;

public class DispatchAdapter extends RecyclerView.Adapter<DispatchAdapter.CaseViewHolder> {

    private String TAG = "CaseToDispatchRecyclerViewAdapter";

    /**
     * Not copied: rows reflect whatever the owner has put in this list by the time it notifies the
     * adapter.
     */
    private final List<CaseToDispatchViewModel> mValues;
    private final DispatchView mView;

    DispatchAdapter(List<CaseToDispatchViewModel> items, DispatchView listener) {
        mValues = items;
        mView = listener;
    }

    /**
     * The case is read from the holder when the tap happens, so a recycled holder reports the
     * model it was last bound to.
     */
    private void onItemClick(CaseViewHolder viewHolder, View view) {
        mView.openDriverList(viewHolder.getItem());
    }

    @Override
    public void onBindViewHolder(CaseViewHolder holder, int position) {
        holder.bind(mValues.get(position));
        // setPadding takes raw pixels, so these values are not scaled for screen density. The top
        // gap of 30 is applied only at position 0 and is reset to 0 for every other position,
        // because a recycled view keeps the padding from its previous position.
        if (position == 0) {
            holder.mBinding.getRoot().setPadding(18, 30, 18, 0);
        } else {
            holder.mBinding.getRoot().setPadding(18, 0, 18, 0);
        }
        // The listener is set again on each bind and captures the holder, not the position, so it
        // stays correct after the row moves.
        holder.mBinding.getRoot().setOnClickListener(v -> DispatchAdapter.this.onItemClick(holder, v));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public @NonNull
    CaseViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        CaseToDispatchBinding3 binding = DataBindingUtil.inflate(LayoutInflater.from(parent
                .getContext()), R.layout.item_recycle_view_case_to_dispatch, parent, false);
        return new CaseViewHolder(binding);
    }

    public class CaseViewHolder extends RecyclerView.ViewHolder {

        public CaseToDispatchBinding3 mBinding;
        private CaseToDispatchViewModel item;

        CaseViewHolder(CaseToDispatchBinding3 binding) {
            super(binding.getRoot());
            mBinding = binding;
        }

        private void onMoreToggle(View view) {
            this.toggleDetails();
        }

        /**
         * Reached from onBindViewHolder for every bind, so each view that any case can change is
         * set or cleared here to keep recycled rows from showing the previous case.
         */
        void bind(CaseToDispatchViewModel viewModel) {
            this.item = viewModel;
            mBinding.setDispatchViewModel(viewModel);
            // A recycled row may still show expanded details, so they start collapsed.
            mBinding.caseCardViewRowCaseCategory.setVisibility(View.VISIBLE);
            // Because the category row was just made VISIBLE, toggleDetails takes its collapse
            // branch: it hides the category, fault and comment rows and sets the more-details
            // label and the down arrow.
            toggleDetails();
            mBinding.txtExternalCaseNo.setText(this.item.getExternalCaseNumber());
            mBinding.txtCustomerName.setText(this.item.getRequesterDriverName());
            String customerPhone = this.item.getRequesterDriverPhoneNumber();
            // The text shown is a fixed label resource, not the number itself; a null or empty
            // number leaves the view empty.
            if (customerPhone != null && customerPhone.length() > 0) {
                mBinding.txtCustomerPhoneNumber.setText(R.string
                        .title_view_customer_phone_number);
            } else {
                mBinding.txtCustomerPhoneNumber.setText("");
            }
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan
            // below.
            mBinding.txtCustomerPhoneNumber.setMovementMethod(LinkMovementMethod.getInstance());
            Spannable spans = (Spannable) mBinding.txtCustomerPhoneNumber.getText();
            // The phone number is read from the captured model at tap time, not copied when the
            // row is bound.
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    dialPhone(itemView.getContext(), viewModel.getRequesterDriverPhoneNumber());
                }
            };
            // The span covers the whole current text, from 0 to its length.
            spans.setSpan(clickSpan, 0, spans.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBinding.txtFault.setText(this.item.getFaultTypeName());
            mBinding.txtTime.setText(this.item.getFormattedTime());
            mBinding.txtScheduledTime.setText(this.item.getFormattedScheduleTime());
            Service service = this.item.getService();
            // A case with no Service shows an empty status.
            String status = "";
            if (service != null) {
                status = service.getStatus();
            }
            mBinding.txtStatus.setText(status);
            mBinding.moreButtonToggle.setOnClickListener(this::onMoreToggle);
            mBinding.txtCaseCategory.setText(this.item.getCaseCategory());
            // The display title takes priority, and the service name is used only when the title
            // is null.
            if (this.item.getDisplayTitle() != null) {
                mBinding.tvServiceType.setText(this.item.getDisplayTitle());
            } else {
                mBinding.tvServiceType.setText(this.item.getServiceName());
            }
            mBinding.tvComment.setText(viewModel.getComment());
            // A missing breakdown or repair location raises NullPointerException, which is caught
            // so the rest of the row still binds. The address views are cleared first, so views
            // after the failing call stay empty.
            mBinding.tvBreakdownAddress.setText("");
            mBinding.tvRepairAddress.setText("");
            mBinding.contentRepairAddress.setVisibility(View.GONE);
            try {
                mBinding.tvBreakdownAddress.setText(viewModel.getBreakdownLocationActual().getAddress()
                        .getAddress());
                // The repair address block is shown only when the repair shop, its address and a
                // non-empty address string all exist.
                if (viewModel.getRepairShopActual() != null
                        && viewModel.getRepairShopActual().getAddress() != null
                        && viewModel.getRepairShopActual().getAddress().getAddress().length() > 0) {
                    mBinding.contentRepairAddress.setVisibility(View.VISIBLE);
                } else {
                    mBinding.contentRepairAddress.setVisibility(View.GONE);
                }
                mBinding.tvRepairAddress.setText(viewModel.getRepairShopActual().getAddress()
                        .getAddress());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * The category row's visibility is the only state checked, and the fault and comment rows
         * always follow it. Each call flips all three rows and swaps the button text and arrow
         * between the hide and more-details forms.
         */
        void toggleDetails() {
            if (mBinding.caseCardViewRowCaseCategory.getVisibility() == View.GONE) {
                mBinding.caseCardViewRowCaseCategory.setVisibility(View.VISIBLE);
                mBinding.caseCardViewRowFault.setVisibility(View.VISIBLE);
                mBinding.caseCardViewRowComment.setVisibility(View.VISIBLE);
                mBinding.moreButtonToggle.setText(R.string.title_view_hide_details);

                mBinding.moreButtonToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R
                        .drawable.ic_drop_up_white_24dp, 0);
            } else {
                mBinding.caseCardViewRowCaseCategory.setVisibility(View.GONE);
                mBinding.caseCardViewRowFault.setVisibility(View.GONE);
                mBinding.caseCardViewRowComment.setVisibility(View.GONE);
                mBinding.moreButtonToggle.setText(R.string.title_view_more_details);
                mBinding.moreButtonToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R
                        .drawable.ic_drop_down_white_24dp, 0);
            }
            ValueAnimator anim = ValueAnimator.ofInt(mBinding.dispatcherCaseCardview
                    .getMeasuredHeight());
            anim.setDuration(200);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
        }

        public CaseToDispatchViewModel getItem() {
            return item;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number already filled in and does not place the call.
     * A null number starts nothing.
     */
    private void dialPhone(Context context, String phoneNumber) {
        Uri number = Uri.parse("tel:" + phoneNumber);
        if (phoneNumber != null) {
            Intent dial = new Intent(Intent.ACTION_DIAL);
            dial.setData(number);
            context.startActivity(dial);
        }
    }
}
