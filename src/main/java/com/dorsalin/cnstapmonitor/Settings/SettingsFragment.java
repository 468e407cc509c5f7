/*
 * Shows a settings list built from a string-array resource in a RecyclerView, and turns taps on
 * its first four positions into actions: a tap-time picker, a donation through BillingManager, the
 * privacy-policy page in a browser, or a support intent. Billing is initialized once in onCreate
 * with this fragment as its listener, and released in onDestroy. Donation results come back
 * through onDonationReceived and onDonationFailed. Saving a new tap time stores it through
 * TapData, then swaps in a fresh adapter so the first row's formatted text is rebuilt.
 */
package com.dorsalin.cnstapmonitor.Settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsalin.cnstapmonitor.Models.BillingManager;
import com.dorsalin.cnstapmonitor.Models.FeedbackHandler;
import com.dorsalin.cnstapmonitor.Models.TapData;
import com.dorsalin.cnstapmonitor.R;
import com.dorsalin.cnstapmonitor.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SettingsFragment extends Fragment implements BillingManager.DonationListener {

    private RecyclerView recyclerView;
    private final BillingManager billingManager = new BillingManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the single initialize call below
        // and the billing field stay with it.
        setRetainInstance(true);
        // Passing this as the listener routes donation results to the two callbacks below.
        billingManager.initialize(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reads the settings text when it is built, so the first row shows the tap
        // time stored at this moment.
        recyclerView.setAdapter(new RecyclerViewAdapter());

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ends the loading state that launchPrivacyPolicy starts before handing off to the
        // browser, once this screen is back in front.
        Util.stopLoading(getActivity());
    }

    @Override
    public void onDestroy() {
        // Billing is released before the superclass teardown runs.
        billingManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onDonationReceived() {
        showThankYouDialog();
    }

    @Override
    public void onDonationFailed() {
        Toast.makeText(getActivity(), getResources().getString(R.string.donation_failed), Toast.LENGTH_LONG).show();
    }

    private List<String> getSettingsList() {
        String[] settings = getResources().getStringArray(R.array.settings);
        // The first entry is a format string that gets the stored tap time. For example, an entry
        // "Tap time: %d" with a stored 5 becomes "Tap time: 5". This row must stay at index 0 to
        // match the click switch.
        settings[0] = String.format(settings[0], TapData.getTapTime(getActivity()));
        return new ArrayList<>(Arrays.asList(settings));
    }

    private void launchPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format(getString(R.string.privacy_policy), getString(R.string.bucket))));
        startActivity(browserIntent);
        Util.startLoading(getActivity());
    }

    private void showSetTapTimeDialog() {
        FrameLayout frameLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.spinner_tap_timer, null);

        Spinner spinner = createSpinner(frameLayout);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(getString(R.string.set_tap_time));
        alertDialog.setView(frameLayout);
        alertDialog.setPositiveButton(getString(R.string.save), (dialog, which) -> {
            dialog.dismiss();

            // The cast holds because createSpinner fills the spinner with boxed Integer items.
            TapData.setTapTime(getActivity(), (Integer) spinner.getSelectedItem());
            // Replacing the adapter re-runs getSettingsList, so row 0 shows the newly saved time.
            recyclerView.setAdapter(new RecyclerViewAdapter());
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) ->
                dialog.cancel()
        );

        AlertDialog alert = alertDialog.create();
        // The title feature must be requested before show() for the dialog to appear without a
        // title bar.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    private void showThankYouDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(getString(R.string.thank_you));
        adb.setPositiveButton(getString(android.R.string.ok),
                (dialog, which) -> dialog.dismiss());

        AlertDialog alert = adb.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    private Spinner createSpinner(FrameLayout frameLayout) {
        Spinner spinner = frameLayout.findViewById(R.id.spinner);
        // The int array is boxed into a List<Integer> so that each spinner item is an Integer that
        // the save handler can store.
        ArrayAdapter<Integer> windowAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                Arrays.stream(getResources().getIntArray(R.array.tap_timer_options)).boxed().collect(Collectors.toList()));
        windowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(windowAdapter);

        return spinner;
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * A snapshot taken at construction. Later tap-time changes appear only through a new
         * adapter.
         */
        List<String> settings;

        public RecyclerViewAdapter(){
            this.settings = getSettingsList();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_settings, parent, false);
            return new ViewHolderItem(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolderItem) holder).setting.setText(settings.get(position));
        }

        @Override
        public int getItemCount() {
            return settings.size();
        }

        class ViewHolderItem extends RecyclerView.ViewHolder {

            TextView setting;

            ViewHolderItem(View itemView) {
                super(itemView);
                setting = itemView.findViewById(R.id.setting);

                itemView.setOnClickListener(v -> {
                    // Positions follow the order of the settings array. Any position past 3 does
                    // nothing.
                    switch (getAdapterPosition()) {
                        case 0:
                            showSetTapTimeDialog();
                            break;
                        case 1:
                            // The result arrives later through onDonationReceived or
                            // onDonationFailed, not from this call.
                            billingManager.showDonation(getActivity());
                            break;
                        case 2:
                            launchPrivacyPolicy();
                            break;
                        case 3:
                            startActivity(FeedbackHandler.getSupportIntent(getActivity()));
                            break;
                    }
                });
            }
        }
    }
}
