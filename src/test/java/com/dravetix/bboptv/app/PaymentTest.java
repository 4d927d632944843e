/*
 * Opens Payment for user 2 with the extras a Pay Now snackbar passes, and exercises card payment,
 * completion by push message, promotion and voucher checks, browsing, and its service-listener
 * callbacks, all against the stubs. Tests that change stub state put it back in finally, so later
 * tests see the data unchanged. That state covers a promotion's active flag, a voucher's used
 * flag, a subscription's updated_at and dropped requests. Before each test the manifest's content
 * providers are created, so that Firebase and the push client can start.
 */
package com.dravetix.bboptv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetix.bboptv.api.service.ServiceException;
import com.pusher.pushnotifications.PushNotifications;
import com.pusher.pushnotifications.fcm.EmptyMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Stubs;

/** Payment, opened as the Pay Now snackbars open it. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Built afresh in open for every test.
     */
    Payment payment;

    @Before
    public void open() throws Exception {
        Stubs.start();
        Wait.forgetSnackbars();
        // The providers are created before Payment is built, because a card payment subscribes to
        // push interests.
        Wait.startProviders();
        Wait.signIn(2);
        // The user's JSON from the stub backend goes into the intent as a string.
        JSONObject user = Stubs.backend.user(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Payment.class)
                .putExtra("user", user.toString()).putExtra("user_id", 2).putExtra("ref_number", "BB0002")
                .putExtra("subscription_id", 12);
        payment = Robolectric.buildActivity(Payment.class, intent).setup().get();
    }

    /** Pays by card and returns the payment's id. */
    String pay() throws Exception {
        // The count is taken before the click, so the new log is found at index logs whatever
        // earlier calls added.
        int logs = Stubs.backend.paymentLogs.size();
        payment.findViewById(R.id.pay_button).performClick();
        WebView web = payment.findViewById(R.id.webView);
        // The pay click loads the gateway page into the WebView and shows the card view.
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.cardView).getVisibility());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://127.0.0.1:18443/eng/process/payment/"));
        // The CREATED log carries the subscription id from the intent, and its payment id is
        // returned so tests can match it with the push interest.
        Wait.until(() -> Stubs.backend.paymentLogs.size() > logs);
        JSONObject log = Stubs.backend.paymentLogs.get(logs);
        assertEquals("CREATED", log.getString("status"));
        assertEquals(12, log.getInt("subscription_id"));
        return String.valueOf(log.getInt("payment_id"));
    }

    /** Delivers a push message as the push service does: FCM's broadcast, then the messaging service it starts. */
    void push(String success) throws Exception {
        // A broadcast with FCM's receive action and the foreground flag reaches the push library's
        // receiver, which starts the messaging service. Robolectric doesn't run that service, so
        // it is built from the started intent and given a start command. The success extra is the
        // message data Payment reacts to.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("success", success));
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(EmptyMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void cardPaymentLoadsThePageLogsItAndSubscribesToItsInterest() throws Exception {
        // The device is subscribed to an interest named after the payment id.
        String id = pay();
        assertTrue(PushNotifications.getDeviceInterests().contains(id));
        // With drop set, the stub gateway gives no answer, and the second click's progress dialog
        // must still close. The flag is reset in finally.
        Stubs.payfast.drop = true;
        try {
            payment.findViewById(R.id.pay_button).performClick();
            Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Stubs.payfast.drop = false;
        }
    }

    @Test
    public void pushWithSuccessOpensHomeAndDropsTheInterest() throws Exception {
        String id = pay();
        // A success of "0" must start nothing. The sleep gives background work time to finish, and
        // the empty wait then idles the main looper once before the check.
        push("0");
        Thread.sleep(300);
        Wait.until(() -> true);
        assertNull(shadowOf(payment).getNextStartedActivity());
        // A success of "1" opens Home, unsubscribes from the interest and finishes Payment.
        push("1");
        assertEquals(Home.class.getName(), Wait.started(payment).getComponent().getClassName());
        Wait.until(() -> !PushNotifications.getDeviceInterests().contains(id) && payment.isFinishing());
    }

    @Test
    public void redeemSaysWhenNoPromotionRuns() throws Exception {
        // With its only promotion inactive, the active-promotion request finds none. The pay
        // button is disabled while the request runs and enabled again after the snackbar.
        JSONObject winter = Stubs.backend.data.getJSONArray("promotions").getJSONObject(0).put("active", false);
        try {
            payment.findViewById(R.id.continue_btn).performClick();
            assertFalse(payment.findViewById(R.id.pay_button).isEnabled());
            Wait.snackbar(payment, "There  no current promotions running");
            assertTrue(payment.findViewById(R.id.pay_button).isEnabled());
            assertTrue(payment.findViewById(R.id.continue_btn).isEnabled());
            // With that path dropped, the stub gives no answer, and both buttons must still come
            // back enabled.
            Stubs.backend.drop = "promotions/active";
            payment.findViewById(R.id.continue_btn).performClick();
            Wait.until(() -> payment.findViewById(R.id.pay_button).isEnabled() && payment.findViewById(R.id.continue_btn).isEnabled());
        } finally {
            Stubs.backend.drop = null;
            winter.put("active", true);
        }
    }

    @Test
    public void voucherChecksThenActivatesTheSubscription() throws Exception {
        // The subscription's updated_at is saved here, so finally can restore it after the voucher
        // extends it.
        JSONObject subscription = Stubs.backend.user(2).getJSONArray("subscription").getJSONObject(0);
        String updated = subscription.getString("updated_at");
        JSONObject voucher = Stubs.backend.data.getJSONArray("promotions").getJSONObject(0).getJSONArray("vouchers").getJSONObject(0);
        try {
            payment.findViewById(R.id.continue_btn).performClick();
            RecyclerView promotions = payment.findViewById(R.id.mRecyclerView);
            // Continue shows the promotions card listing the one active promotion.
            Wait.until(() -> promotions.getAdapter() != null && promotions.findViewHolderForAdapterPosition(0) != null);
            assertEquals(View.VISIBLE, payment.findViewById(R.id.promoCardView).getVisibility());
            assertEquals(1, promotions.getAdapter().getItemCount());
            // Applying before a promotion is picked gives a snackbar; the serial field stays
            // disabled until a promotion row is tapped.
            payment.findViewById(R.id.apply_btn).performClick();
            Wait.snackbar(payment, "Please select promotion");

            EditText serial = payment.findViewById(R.id.voucher_serial);
            assertFalse(serial.isEnabled());
            promotions.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(serial.isEnabled());
            payment.findViewById(R.id.apply_btn).performClick();
            Wait.snackbar(payment, "Please provide a voucher number");

            // A voucher that is not accepted gets the rejection snackbar; the accepted one is
            // marked used, extends the subscription and opens Home.
            serial.setText("WIN-1002");
            payment.findViewById(R.id.apply_btn).performClick();
            Wait.snackbar(payment, "Either the voucher number you use have been used already or does not belong to the selsected promotion");

            serial.setText("WIN-1001");
            payment.findViewById(R.id.apply_btn).performClick();
            Wait.snackbar(payment, "Your Subscription has been extended for another 30 days . You may login now");
            assertTrue(voucher.getBoolean("used"));
            assertEquals(Home.class.getName(), Wait.started(payment).getComponent().getClassName());
        } finally {
            subscription.put("updated_at", updated);
            voucher.put("used", false);
        }
    }

    @Test
    public void browseOpensHome() throws Exception {
        payment.findViewById(R.id.browse_btn).performClick();
        assertEquals(Home.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asServiceListenerShowsErrorsOrOpensCredentials() throws Exception {
        // A completed answer with an error key shows that error, and a failure shows the
        // exception's message. A completed answer without an error shows success and starts
        // Credentials.
        payment.completed(new JSONObject().put("error", "Card declined"));
        Wait.snackbar(payment, "Card declined");
        payment.failed(new ServiceException("Gateway unreachable"));
        Wait.snackbar(payment, "Gateway unreachable");
        payment.completed(new JSONObject());
        Wait.snackbar(payment, "Your payment has been succesful. You may now Login");
        assertEquals(Credentials.class.getName(), Wait.started(payment).getComponent().getClassName());
    }
}
