/*
 * Robolectric tests drive the settings screen end to end. Each test sets up the activity so that
 * the SettingsFragment exists, clicks rows of its RecyclerView, and then checks dialogs, toasts,
 * started intents and the stored tap time. Rows are addressed by position: 0 is the tap time, 1
 * the donation, 2 the privacy policy and 3 the support mail.
 */
package com.dorsalin.cnstapmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dorsalin.cnstapmonitor.Models.BillingManager;
import com.dorsalin.cnstapmonitor.Models.TapData;
import com.dorsalin.cnstapmonitor.Settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * get() returns the activity before any lifecycle step, so a test can write preferences before
     * setup creates the fragment.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private final MainActivity activity = controller.get();

    private TextView row(int position) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt would return null.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 800);
        return (TextView) recyclerView.getChildAt(position);
    }

    /**
     * Opens the tap-time dialog from row 0, picks spinner position 3, presses the given button and
     * then drains the main looper so the posted work runs before the asserts.
     */
    private void chooseTapTime(int button) {
        row(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(3);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsFourSettingsWithTheSavedTapTime() {
        // Saved before setup so that the fragment reads 30 when it first binds row 0.
        TapData.setTapTime(activity, 30);
        controller.setup();
        assertEquals("Tap time: 30 seconds", row(0).getText());
        assertEquals(4, ((RecyclerView) row(0).getParent()).getChildCount());
    }

    @Test
    public void savesTheChosenTapTimeAndCancelKeepsIt() {
        controller.setup();
        // Cancel must leave the default in place, which is 10 here.
        chooseTapTime(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(10, TapData.getTapTime(activity));
        // Position 3 in the spinner stores 30, and the row text is refreshed to match.
        chooseTapTime(AlertDialog.BUTTON_POSITIVE);
        assertEquals(30, TapData.getTapTime(activity));
        assertEquals("Tap time: 30 seconds", row(0).getText());
    }

    @Test
    public void opensThePrivacyPolicyWhileLoading() {
        controller.setup();
        row(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://storage.example.com/tap-monitor/privacy_policy.html", intent.getDataString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // Pausing and resuming must hide the loading view that the click showed.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void donationFailsWithoutThePlayStoreAndThanksForAPurchase() throws Exception {
        controller.setup();
        // No billing service is reachable in the test environment, so showDonation takes the
        // not-ready path and the fragment shows its failure toast.
        row(1).performClick();
        assertEquals("Donation failed.", ShadowToast.getTextOfLatestToast());

        // A second manager, with the fragment as its listener, lets the test feed
        // onPurchasesUpdated directly.
        BillingManager billingManager = new BillingManager();
        billingManager.initialize(activity,
                (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container));
        billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                List.of(new Purchase("{\"purchaseToken\":\"t\"}", "")));
        assertEquals("Thank you for your donation!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        // A non-OK code with a null list is reported as a failure: this toast plus the one from
        // the row click makes two.
        billingManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), null);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void mailsSupport() {
        controller.setup();
        row(3).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        // The address comes from the support_email resource that FeedbackHandler reads.
        assertEquals("mailto:support@example.com", intent.getDataString());
    }
}
