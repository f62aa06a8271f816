/*
 * Builds a column of call buttons for the contact screen. onViewCreated reads the optional
 * requester phone from the arguments, then populateContacts clears the container and picks one of
 * two string-array resources depending on whether the user's profile settings are enabled. The
 * requester's number is appended as one more entry. Each entry is a "label,number" string that
 * createContactButton splits into button text and a tag holding the number, which a tap passes to
 * CallUtils.call. onResume sets up the action bar, and the home item navigates back.
 */
package com.peldetra.hexalitepa.ui.contact;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseFragment;
import com.peldetra.hexalitepa.util.CallUtils;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.UserProfile;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragment used to display the call center contacts
 */
public class ContactFragment extends BaseFragment {

    /**
     * Argument key for the requester phone number stored by newInstance and read in onViewCreated.
     */
    public static final String TAG_REQUESTER_PHONE = "TAG_REQUESTER_PHONE";

    private String requesterPhoneNumber;

    public ContactFragment() {

    }

    /**
     * Uses the callcenter_contact_number_array_ch array when isAllowed is true, otherwise
     * callcenter_contact_number_array; entries are expected in "label,number" form for
     * createContactButton.
     */
    private ArrayList<String> initActionBarHandler() {
        UserProfile userProfile = SessionHelper.getUserProfile(getContext());
        ArrayList<String> contactData = new ArrayList<>();
        if (isAllowed(userProfile)) {
            String[] arrCallCenterContactsCH = getResources().getStringArray(R.array.callcenter_contact_number_array_ch);
            Collections.addAll(contactData, arrCallCenterContactsCH);
        } else {
            String[] arrCallCenterContacts = getResources().getStringArray(R.array.callcenter_contact_number_array);
            Collections.addAll(contactData, arrCallCenterContacts);
        }
        return contactData;
    }

    /**
     * Appends only when a non-empty requester number exists; every colon is removed from the
     * label, so a label such as "Requester phone:" with number 12345 becomes "Requester
     * phone,12345".
     */
    private ArrayList<String> appendRequesterPhone(ArrayList<String> contactData) {
        if (contactData != null && requesterPhoneNumber != null && !requesterPhoneNumber.isEmpty()) {
            String requesterPhoneNumberTag = getResources().getString(R.string.dropdown_label_requester_phone_number);
            requesterPhoneNumberTag = requesterPhoneNumberTag.replace(":", "");

            String requesterPhoneNumberFormatted = requesterPhoneNumberTag + "," + requesterPhoneNumber;
            Collections.addAll(contactData, requesterPhoneNumberFormatted);
        }
        return contactData;
    }

    private void populateContacts(View v) {
        ViewGroup parentContact = (ViewGroup) v.findViewById(R.id.contact_content);
        // Clears existing buttons so repeated calls do not duplicate entries.
        parentContact.removeAllViews();
        ArrayList<String> contactData = initActionBarHandler();
        contactData = appendRequesterPhone(contactData);

        for (String item : contactData) {
            View contactItem = createContactButton(item);
            parentContact.addView(contactItem);
        }
    }

    private View createContactButton(String buttonData) {
        // Splits on commas: "Hotline,555" gives text "Hotline" and tag "555"; an entry with no
        // comma keeps the layout's default text and no tag, so its click does nothing, and parts
        // after the second are ignored.
        String[] splitData = buttonData.split(",");
        View contactItem = View.inflate(getActivity(), R.layout.contact_item, null);
        Button contactButton = (Button) contactItem.findViewById(R.id.contact_item_button);

        if (splitData.length >= 2) {
            contactButton.setText(splitData[0]);
            contactButton.setTag(splitData[1]);
        }

        contactButton.setOnClickListener(view -> {
            if (view.getTag() instanceof String) {
                String callCenterNumber = (String) view.getTag();
                CallUtils.call(getActivity(), callCenterNumber);
            }
        });
        return contactItem;
    }

    /**
     * The phone number may be null; appendRequesterPhone then adds nothing.
     */
    public static ContactFragment newInstance(String phoneNumber) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putString(TAG_REQUESTER_PHONE, phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_layout, container, false);
        // Needed so the home/up item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    protected void onPostStarted() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home navigates back; the method returns true for every item, so all menu items count as
        // handled here.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is an AppCompatActivity; the action bar is set up only if one exists.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.contact_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
            actionBar.show();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before populateContacts, which reads requesterPhoneNumber when appending the
        // extra entry.
        if (getArguments() != null && getArguments().containsKey(TAG_REQUESTER_PHONE)) {
            requesterPhoneNumber = getArguments().getString(TAG_REQUESTER_PHONE);
        }
        populateContacts(view);
    }

    @Override
    protected void onPostStatusComplete(boolean isCompleteStatus, String strStatus) {
    }

    private boolean isAllowed(UserProfile user) {
        // True only when the profile and its settings both exist and the settings report enabled;
        // a missing profile falls back to the default contact list.
        return user != null && user.getProfileSettings() != null && user.getProfileSettings().isEnabled();
    }
}
