/*
 * Builds a column of call buttons from string-array entries of the form label,phone. It uses the
 * driver array when the logged-in user is a driver and the staff array otherwise, plus a requester
 * entry when a requester phone was passed in. Each button keeps its phone number as its tag, and a
 * tap opens the call dialog for that number. onViewCreated reads the argument into
 * requesterPhoneNumber before calling populateOptions, which depends on it.
 */
package com.peldetra.hexalitepa.ui.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseFragment;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.CallDialogs;
import com.peldetra.hexalitepa.vo.LoginSession;

import java.util.ArrayList;
import java.util.Collections;

public class NewContactFragment extends BaseFragment {
    public static final String TAG_REQUESTER_PHONE = "TAG_REQUESTER_PHONE";
    private String requesterPhoneNumber;

    public NewContactFragment() {

    }

    /**
     * A null session, or a session without an OAuth2 user, falls through to the staff list.
     */
    private ArrayList<String> loadOptionLabels() {
        LoginSession loginSession = AppPreferences.getLoginInfo(getContext());
        ArrayList<String> list = new ArrayList<>();

        if (canUseOption(loginSession)) {
            Collections.addAll(list, getResources().getStringArray(R.array.contact_driver));
        } else {
            Collections.addAll(list, getResources().getStringArray(R.array.contact_staff));
        }

        return list;
    }

    /**
     * Splits the entry on commas: "Office,0123" gives the button text Office and the tag 0123, and
     * any tokens after the second are dropped. An entry with no comma keeps the layout's default
     * text and gets no tag, so tapping it does nothing.
     */
    private View createOptionView(String optionString) {
        String tokens[];
        tokens = optionString.split(",");

        View optionView = View.inflate(requireActivity(), R.layout.view_btn_option, null);

        Button optionBtn = optionView.findViewById(R.id.btn_label);

        if (tokens.length >= 2) {
            optionBtn.setText(tokens[0]);
            optionBtn.setTag(tokens[1]);
        }

        optionBtn.setOnClickListener(view -> onOptionClicked(view));

        return optionView;
    }

    private void populateOptions(@NonNull View view) {
        ViewGroup optionsView = view.findViewById(R.id.call_options);
        // Clearing first keeps a repeated call from stacking duplicate buttons.
        optionsView.removeAllViews();

        ArrayList<String> optionStrings = loadOptionLabels();
        optionStrings = appendRequesterPhone(optionStrings);

        for (String optionStr: optionStrings) {
            optionsView.addView(createOptionView(optionStr));
        }
    }

    private boolean canUseOption(LoginSession loginSession) {
        return loginSession != null
                && loginSession.getOAuth2User() != null
                && (loginSession.getOAuth2User().isDriver());
    }

    private void onOptionClicked(View view) {
        String phoneNo = null;

        // Only buttons whose tag was set from an entry carry a String tag; taps on any others are
        // ignored.
        if (view.getTag() instanceof String) {
            phoneNo = (String) view.getTag();
            CallDialogs.showCallDialog(requireActivity(), phoneNo);
        }
    }

    public static NewContactFragment newInstance(String requesterPhone) {
        NewContactFragment frag =  new NewContactFragment();

        Bundle args = new Bundle();
        args.putString(TAG_REQUESTER_PHONE, requesterPhone);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Appends an entry built the same way as the resource entries, so createOptionView splits it
     * back apart. For example, a label of "Requester:" loses its colon and becomes "Requester,"
     * followed by the number. The passed list is changed in place and returned, and a null or
     * empty number adds nothing.
     */
    private ArrayList<String> appendRequesterPhone(ArrayList<String> list) {
        if (list != null) {
            if (requesterPhoneNumber != null && !requesterPhoneNumber.isEmpty()) {
                String requesterLabel = getResources().getString(R.string.lbl_policy_requester).replace(":","");
                // Add callable item
                String requesterPhoneItem = requesterLabel + ","  + requesterPhoneNumber;
                Collections.addAll(
                        list,
                        new String[]{requesterPhoneItem}
                );
            }
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_contact, container, false);
        // Needed so that the home-as-up button set in onResume reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            requireActivity().onBackPressed();
            return true;
        }
        // Every item is reported as handled, not only home.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on every resume, so the action bar shows this screen's title and a cross as
        // the up icon.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_contact);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_cross);
            actionBar.show();
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup rootView, @Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void onPostStatusStart() {

    }

    @Override
    protected void onPostStatusComplete(boolean success, String message) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before populateOptions, because appendRequesterPhone uses this field.
        if (getArguments() != null && getArguments().containsKey(TAG_REQUESTER_PHONE)) {
            requesterPhoneNumber = getArguments().getString(TAG_REQUESTER_PHONE);
        }
        populateOptions(view);
    }
}
