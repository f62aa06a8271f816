/*
 * Binds each CaseToDispatchViewModel in the list to a dispatch card showing case number, customer,
 * a tappable phone label, fault, times, status, service type, comment and addresses. Tapping a
 * card calls DispatchView.openDriverList with the item last bound to that holder. Tapping the
 * phone label opens the phone dialer with the customer's number. The list is kept by reference, so
 * the owner changes it and then notifies the adapter.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatcher;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.ItemCaseDispatchBinding;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;
import com.peldetra.hexalitepa.ui.centerservice.monitor.viewmodels.Service;

import java.util.List;

public class CaseToDispatchRecyclerViewAdapter extends RecyclerView.Adapter<CaseToDispatchRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list itself, not a copy; the owning fragment adds to and clears it.
     */
    private final List<CaseToDispatchViewModel> mValues;
    private final DispatchView mView;
    private String TAG = "CaseToDispatchRecyclerViewAdapter";

    CaseToDispatchRecyclerViewAdapter(List<CaseToDispatchViewModel> items, DispatchView listener) {
        mValues = items;
        mView = listener;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.bindItem(mValues.get(position));

        // Padding is reset on every bind because holders are recycled; only position 0 gets the 30
        // px top gap. The values are raw pixels.
        if (position == 0) {
            holder.mBinding.getRoot().setPadding(18, 30,
                    18, 0);
        } else {
            holder.mBinding.getRoot().setPadding(18, 0,
                    18, 0);
        }

        // Reads holder.getItem() at click time, so the click uses whatever item was bound to this
        // holder last.
        holder.mBinding.getRoot().setOnClickListener(v -> mView.
                openDriverList(holder.getItem()));
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemCaseDispatchBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.item_case_dispatch, parent, false);
        return new ViewHolder(binding);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ItemCaseDispatchBinding mBinding;
        private CaseToDispatchViewModel item;

        ViewHolder(ItemCaseDispatchBinding binding) {
            super(binding.getRoot());
            this.mBinding = binding;
        }

        /**
         * Sets every field on each call so that a recycled holder keeps no values from its earlier
         * item.
         */
        void bindItem(CaseToDispatchViewModel caseToDispatchViewModel) {
            item = caseToDispatchViewModel;
            mBinding.setViewModel(caseToDispatchViewModel);
            mBinding.txtExternalCaseNo.setText(item.getExternalCaseNo());
            mBinding.txtCustomerName.setText(item.getCustomerName());

            // Only a non-empty phone sets the click label. Otherwise the label is cleared.
            if (item.getCustomerPhone() != null &&
                    item.getCustomerPhone().length() > 0) {
                mBinding.txtCustomerPhoneNumber.setText(R.string.click_number);
            } else {
                mBinding.txtCustomerPhoneNumber.setText("");
            }

            // make customer phone number ClickableSpan
            mBinding.txtCustomerPhoneNumber.setMovementMethod(LinkMovementMethod.getInstance());
            // The cast relies on setMovementMethod just above, which makes the TextView keep its
            // text as a Spannable.
            Spannable spans = (Spannable) mBinding.txtCustomerPhoneNumber.getText();

            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // The number is read from the bound model at click time, through the outer
                    // adapter's private dialPhone.
                    getAdapter().dialPhone(itemView.getContext(), caseToDispatchViewModel.getCustomerPhone());
                }
            };
            // With no phone the label is empty, so no span is added and nothing can be tapped.
            // Example: phone "" gives text "" and length 0.
            if (spans.length() > 0) {
                spans.setSpan(clickSpan, 0, spans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mBinding.txtFault.setText(item.getFault());
            mBinding.txtTime.setText(item.getTime());
            mBinding.txtScheduledTime.setText(item.getScheduledTime());
            Service service = item.getService();
            // A missing service shows an empty status instead of failing.
            String status = service == null ? "" : service.getStatus();
            mBinding.txtStatus.setText(status);

            mBinding.moreButtonToggle.setOnClickListener(
                    view -> toggleDetails()
            );

            mBinding.txtCaseCategory.setText(item.getCaseCategory());

            // Falls back to the default service type when none is set.
            if (item.getServiceType() != null) {
                mBinding.tvServiceType.setText(item.getServiceType());
            } else {
                mBinding.tvServiceType.setText(item.getDefaultServiceType());
            }

            mBinding.tvComment.setText(caseToDispatchViewModel.getComment());

            // A missing part of the breakdown address path throws. The catch then skips all
            // remaining repair-address lines, which keep the cleared values set here.
            mBinding.tvBreakdownAddress.setText("");
            mBinding.contentRepairAddress.setVisibility(View.GONE);
            mBinding.tvRepairAddress.setText("");
            try {
                mBinding.tvBreakdownAddress.setText(caseToDispatchViewModel.getBreakdownAddress().getLocation().getAddress());

                // The repair section is shown only for a non-empty repair address; an empty string
                // keeps it GONE.
                if (caseToDispatchViewModel.getRepairAddress() != null &&
                        caseToDispatchViewModel.getRepairAddress().getLocation() != null &&
                        caseToDispatchViewModel.getRepairAddress().getLocation().getAddress().length() > 0) {
                    mBinding.contentRepairAddress.setVisibility(View.VISIBLE);
                } else {
                    mBinding.contentRepairAddress.setVisibility(View.GONE);
                }

                mBinding.tvRepairAddress.setText(caseToDispatchViewModel.getRepairAddress().getLocation().getAddress());
            } catch (NullPointerException npe){
                npe.printStackTrace();
            }
        }

        public CaseToDispatchViewModel getItem() {
            return item;
        }

        /**
         * The current visibility of the category row decides which way all three detail rows and
         * the button label and arrow switch.
         */
        void toggleDetails() {
            if (mBinding.caseCardViewRowCaseCategory.getVisibility() == View.GONE) {
                mBinding.caseCardViewRowCaseCategory.setVisibility(View.VISIBLE);
                mBinding.caseCardViewRowFault.setVisibility(View.VISIBLE);
                mBinding.caseCardViewRowComment.setVisibility(View.VISIBLE);
                mBinding.moreButtonToggle.setText(R.string.see_less);
                mBinding.moreButtonToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_arrow_up, 0);
            } else {
                mBinding.caseCardViewRowCaseCategory.setVisibility(View.GONE);
                mBinding.caseCardViewRowFault.setVisibility(View.GONE);
                mBinding.caseCardViewRowComment.setVisibility(View.GONE);
                mBinding.moreButtonToggle.setText(R.string.see_more);
                mBinding.moreButtonToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_arrow_down, 0);
            }

            ValueAnimator va = ValueAnimator.ofInt(mBinding.dispatcherCaseCardview.getMeasuredHeight());
            int mDuration = 200;
            va.setDuration(mDuration);
            va.setInterpolator(new AccelerateDecelerateInterpolator());

        }

        /**
         * Lets the span's click handler reach the outer adapter's private dialPhone.
         */
        final CaseToDispatchRecyclerViewAdapter getAdapter() {
            return CaseToDispatchRecyclerViewAdapter.this;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call; a null
     * number starts nothing.
     */
    private void dialPhone(Context context, String phoneNo) {
        Uri number = Uri.parse("tel:" + phoneNo);

        if (phoneNo != null) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(number);
            context.startActivity(callIntent);
        }
    }
}
