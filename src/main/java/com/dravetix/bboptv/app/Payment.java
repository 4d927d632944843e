/*
 * Lets a user settle a subscription either by card through Payfast in an embedded WebView or by
 * redeeming a promotion voucher. onCreate reads the user JSON, user id, reference number and
 * subscription id from the intent extras and shows the reference in the payment instructions. The
 * pay button runs Payfast.processTrans on a background thread and subscribes this device to push
 * messages for the returned payment id. It then logs the payment as CREATED and loads the returned
 * page, and the push listener set in onResume leaves for Home once a message reports success. The
 * voucher path runs redeem_promo, then a selection in the promotions list reaching propertyChange,
 * then apply_promotion, whose server check leads to activating the subscription by reference
 * number.
 */
package com.dravetix.bboptv.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dravetix.bboptv.api.PaymentLogService;
import com.dravetix.bboptv.api.PromotionService;
import com.dravetix.bboptv.api.SubscriptionService;
import com.dravetix.bboptv.api.VoucherService;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.app.adapters.PromotionsAdapter;
import com.dravetix.bboptv.app.entities.Promotions;
import com.dravetix.bboptv.app.entities.Voucher;
import com.dravetix.bboptv.app.helper.ui.CustomActivity;
import com.dravetix.bboptv.app.helper.ui.SnackbarFactory;
import com.dravetix.bboptv.api.ui.TransparentProgressDialog;
import com.pusher.pushnotifications.PushNotifications;

import de.hdodenhof.circleimageview.CircleImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.draleto.app.payfast.Payfast;

public class Payment extends CustomActivity implements ServiceListener, PropertyChangeListener {

    /**
     * Shows the payment page whose URL processTrans returns.
     */
    WebView webView;
    /**
     * user is the raw JSON string from the extras, parsed when the pay button is pressed;
     * ref_number is the subscription reference shown in the instructions and sent when a voucher
     * is applied.
     */
    String user, ref_number;
    /**
     * subscription_id is sent with the CREATED payment log.
     */
    int  user_id, subscription_id;
    private CoordinatorLayout parent;
    CardView cardView, promoCardView;
    /**
     * Payment id from processTrans, used as the push interest name and in the payment log; it is
     * assigned on the background thread.
     */
    int trans_payment_id;
    /**
     * Voucher serial input, enabled by propertyChange once a promotion is selected.
     */
    EditText voucher_serial;
    private static final char CARD_NUMBER_DIVIDER = '-';
    private static final int CARD_NUMBER_DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1

    private static final int CARD_NUMBER_TOTAL_SYMBOLS = 19; // size of pattern 0000-0000-0000-0000

    private static final int CARD_NUMBER_TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4

    private static final int CARD_NUMBER_DIVIDER_POSITION = CARD_NUMBER_DIVIDER_MODULO - 1;

    private static final char CARD_DATE_DIVIDER = '/';

    private static final int CARD_DATE_DIVIDER_MODULO = 3; // means divider position is every 3rd symbol beginning with 1

    private static final int CARD_DATE_TOTAL_SYMBOLS = 5; // size of pattern MM/YY
    private static final int CARD_DATE_TOTAL_DIGITS = 4; // max numbers of digits in pattern: MM + YY
    private static final int CARD_DATE_DIVIDER_POSITION = CARD_DATE_DIVIDER_MODULO - 1;
    private static final int CARD_CVC_TOTAL_SYMBOLS = 3; // size of pattern CVC
    TextView payment_copy;
    Button  pay_button, continue_btn;
    RecyclerView mRecyclerView;
    PromotionsAdapter adapter;

    /**
     * Promotion chosen in the list via propertyChange; apply_promotion refuses to proceed while it
     * is null.
     */
    Promotions selected_promotion = null;
    LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        cardView = findViewById(R.id.cardView);
        promoCardView = findViewById(R.id.promoCardView);
        pay_button = findViewById(R.id.pay_button);
        continue_btn = findViewById(R.id.continue_btn);


        webView = findViewById(R.id.webView);
        parent = findViewById(R.id.parent);

        mRecyclerView = findViewById(R.id.mRecyclerView);
        payment_copy = findViewById(R.id.payment_copy);
        voucher_serial = findViewById(R.id.voucher_serial);

        WebSettings webSettings = webView.getSettings();
        // The payment page loaded in onClick runs in this view, so scripts and DOM storage are
        // enabled.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default returns false, so links load inside this WebView instead of going to
                // another app.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // Horizontal list that holds the promotion cards.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.hasFixedSize();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        ActionBar supportActionBar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Custom app bar view: the title is set to the payment title and the round image is
        // hidden.
        View v = inflater.inflate(R.layout.appbar_layout, null);

        CircleImageView circleImageView = v.findViewById(R.id.circleImageView);
        TextView tv = v.findViewById(R.id.title);
        tv.setText(R.string.title_activity_payment);
        circleImageView.setVisibility(View.GONE);

        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setCustomView(v);


        Bundle extras = getIntent().getExtras();
        // Each extra falls back to an empty string or 0 when absent.
        user = extras.getString("user", "");
        user_id = extras.getInt("user_id", 0);
        ref_number = extras.getString("ref_number", "");
        subscription_id = extras.getInt("subscription_id", 0);

        // Builds the instructions shown above the payment options, with ref_number inserted.
        String msg = "Your subscription reference number is "+ ref_number +" Use the banking " +
                "details below or the form for card payment. You can also redeem your 50 days using " +
                "the promotion code \nBank Name: FNB\nACC no: 00000000000\n" +
                "Branch Name: Example Street\n\nReferences No: Your subscription reference number";

        payment_copy.setText(msg);

        setTouchNClick(R.id.pay_button);

    }

    /**
     * Both buttons stay disabled while promotions load. They are enabled again if none are active
     * or the request fails, which shows its error.
     */
    public void redeem_promo(View v) throws JSONException {
        // Both buttons are turned off before the request so neither path can start while
        // promotions load.
        pay_button.setEnabled(false);
        continue_btn.setEnabled(false);
        PromotionService promotionService = new PromotionService(this, new ServiceListener() {
            @Override
            public void completed(Object entity) {
                // The PromotionService result is a JSONArray, which Promotions parses into a list.
                JSONArray json = (JSONArray) entity;

                Promotions promotions = new Promotions(json);

                List<Promotions> promotionsList = promotions.getPromotions();

                // Example: an empty list enables both buttons and shows an error snackbar; three
                // promotions keep both disabled and show the promotion card instead.
                pay_button.setEnabled(promotionsList.size() == 0);
                continue_btn.setEnabled(promotionsList.size() == 0);
                if (promotionsList.size() == 0) {
                    SnackbarFactory.make("There  no current promotions running", SnackbarFactory.Type.ERROR, parent, Payment.this).show();
                } else {
                    // A new adapter is built on each call, and this activity subscribes to it so a
                    // card selection reaches propertyChange.
                    adapter = new PromotionsAdapter(new ArrayList<>(), Payment.this);
                    mRecyclerView.setAdapter(adapter);
                    adapter.addItems(promotionsList);
                    adapter.addPropertyChangeListener(Payment.this);
                    promoCardView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failed(ServiceException e) {
                pay_button.setEnabled(true);
                continue_btn.setEnabled(true);
                // The buttons come back first, then the error goes through the shared failed
                // handler.
                Payment.this.failed(e);
            }
        }, true);


        promotionService.active_promos();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The cast expects the adapter to fire only events whose new value is a Promotions; the
        // voucher field is then enabled and focused for that promotion.
        this.selected_promotion = (Promotions) event.getNewValue();
        voucher_serial.setEnabled(true);
        voucher_serial.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.pay_button) {
            if(validated()) {
                try {
                    cardView.setVisibility(View.VISIBLE);
                    cardView.setVisibility(View.GONE);
                    // If user is not valid JSON, the JSONException is caught at the end and no
                    // payment starts.
                    JSONObject jsonObject = new JSONObject(user);


                    // The dialog is dismissed on the UI thread both on success and on each caught
                    // failure.
                    final ProgressDialog dialog = TransparentProgressDialog.createProgressDialog(this);

                    // processTrans can throw IOException and NoSuchAlgorithmException; it runs
                    // here on a background thread so the UI thread is not blocked.
                    AsyncTask.execute(() -> {

                        try {

                            Map<Integer, String> results =  Payfast.processTrans(jsonObject);

                            // Only the first entry of the returned map is read: its key is the
                            // payment id and its value the page URL, trimmed before loading.
                            trans_payment_id = results.keySet().iterator().next();
                            String url = results.values().iterator().next().trim();

                            // Starts push notifications with the configured instance and
                            // subscribes to an interest named after the payment id, so messages
                            // about this payment reach the listener set in onResume.
                            PushNotifications.start(getApplicationContext(), getString(R.string.pusher_instance_id));
                            PushNotifications.addDeviceInterest(String.valueOf(trans_payment_id));

                            // Views are touched only on the UI thread, so showing the card,
                            // logging and loading the page are posted there.
                            runOnUiThread(() -> {
                                cardView.setVisibility(View.VISIBLE);
                                try {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            JSONObject logParams = new JSONObject();
                                            logParams.put("subscription_id", subscription_id);
                                            logParams.put("payment_id", trans_payment_id);
                                            logParams.put("status", "CREATED");
                                            logParams.put("created_at", sdf.format(new Date()));
                                            // The CREATED log is fire-and-forget: both callbacks
                                            // are empty, so a failed log does not keep the page
                                            // from loading.
                                            PaymentLogService logService = new PaymentLogService(Payment.this, new ServiceListener() {
                                                @Override
                                                public void completed(Object entity) {

                                                }

                                                @Override
                                                public void failed(ServiceException e) {

                                                }
                                            }, false);
                                    logService.save(logParams);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                System.out.println("+============================================+");
                                System.out.println(url);
                                System.out.println("+============================================+");
                                webView.loadUrl(url);
                                dialog.dismiss();
                            });


                        } catch (IOException e) {
                            e.printStackTrace();
                            // Each failure closes the dialog, then shows its message through
                            // failed.
                            runOnUiThread(() -> { dialog.dismiss(); failed(new ServiceException(e.getMessage())); });
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> { dialog.dismiss(); failed(new ServiceException(e.getMessage())); });
                        }

                        });



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void completed(Object entity) {
        // The entity is a JSONObject; an "error" key means failure, and its text is shown.
        JSONObject json = (JSONObject) entity;


        if (json.has("error")) {
            SnackbarFactory.make(json.optString("error"), SnackbarFactory.Type.ERROR, parent, this).show();

        } else {
            SnackbarFactory.make("Your payment has been succesful. You may now Login", SnackbarFactory.Type.SUCCESS, parent, this).show();
            // Waits 3 seconds so the success snackbar can be read, then opens Credentials and
            // finishes this screen.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                startActivity(new Intent(Payment.this, Credentials.class));
                finish();
            }, 3000);
        }
    }

    @Override
    public void failed(ServiceException e) {
        SnackbarFactory.make(e.getMessage(), SnackbarFactory.Type.ERROR, parent, this).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // This listener applies only while the activity is visible, so it is registered again on
        // every resume.
        PushNotifications.setOnMessageReceivedListenerForVisibleActivity(this, remoteMessage -> {
            // Messages without data are ignored; for the others, every key and value is logged
            // first.
            if (remoteMessage.getData().size() > 0) {
                Log.i("MESSAGE DATA", remoteMessage.getData().values().iterator().next());
                Map<String, String> remoteData = remoteMessage.getData();
                for (Map.Entry<String,String> entry:remoteData.entrySet())
                {
                    Log.i(entry.getKey(), entry.getValue());
                }

                // Only "success" equal to "1" counts, so {"success":"0"} is logged and ignored. On
                // success it opens Home, drops the payment interest so no more messages for it
                // arrive, and finishes.
                if(remoteData.containsKey("success") && remoteData.get("success").equals("1")) {
                    startActivity(new Intent(Payment.this, Home.class));
                    PushNotifications.removeDeviceInterest(String.valueOf(trans_payment_id));
                    finish();
                }

            }
        });
    }

    public void browse(View v){
        // Opens Home without finishing, so Back returns to this screen.
        startActivity(new Intent(Payment.this, Home.class));
    }

    public void apply_promotion(View v) throws JSONException {
        // Checks run in order: a promotion must be selected, then the serial must be non-empty,
        // and only then is the server asked.
        if (selected_promotion == null)
            SnackbarFactory.make("Please select promotion", SnackbarFactory.Type.ERROR, parent, this).show();
        else if(voucher_serial.getText().length() == 0)
            SnackbarFactory.make("Please provide a voucher number", SnackbarFactory.Type.ERROR, parent, this).show();
        else {
            VoucherService voucherService = new VoucherService(Payment.this, OnApplyVoucher, true);

            // Asks the server whether the serial belongs to the selected promotion; OnApplyVoucher
            // receives the answer.
            voucherService.exists(selected_promotion.getId(), voucher_serial.getText().toString());

        }

    }

    private boolean verifyVoucher() {

        List<Voucher> vouchers = selected_promotion.getVouchers();

        for (Voucher voucher: vouchers) {
            if(voucher.getSerial_number().equals(voucher_serial.getText().toString())) {
                if(voucher.getUsed()) {
                    SnackbarFactory.make("The voucher number "+voucher.getSerial_number()+" has been already used", SnackbarFactory.Type.ERROR, parent, this).show();
                    return false;
                }
                return true;
            }

        }
        SnackbarFactory.make("The voucher number "+voucher_serial.getText().toString()+" is invalid for the selected promotion", SnackbarFactory.Type.ERROR, parent, this).show();
        return false;
    }
    /**
     * Handles the voucher check: a true "success" activates the subscription for ref_number with
     * the serial, while false or a missing key shows an error.
     */
    private ServiceListener OnApplyVoucher = new ServiceListener() {
        @Override
        public void completed(Object entity) {

            JSONObject jsonObject = (JSONObject) entity;
            if (jsonObject.optBoolean("success")) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("voucher_serial", voucher_serial.getText());
                        SubscriptionService subscriptionService = new SubscriptionService(Payment.this, new ServiceListener() {
                            @Override
                            public void completed(Object entity) {
                                SnackbarFactory.make("Your Subscription has been extended for " +
                                        "another 30 days . You may login now", SnackbarFactory.Type.SUCCESS, parent, Payment.this).show();

                                // Opens Home after 3 seconds; unlike the push success path, this
                                // screen is not finished.
                                new Handler().postDelayed(() -> {
                                    Intent intent = new Intent(Payment.this, Home.class);
                                    startActivity(intent);
                                }, 3000);
                            }

                            @Override
                            public void failed(ServiceException e) {
                                Payment.this.failed(e);
                            }
                        }, true);

                        subscriptionService.active_subscription(ref_number, params);


                    } catch (JSONException ex) {

                    }

            } else {
                SnackbarFactory.make("Either the voucher number you use have been used already or does not belong to the selsected promotion", SnackbarFactory.Type.ERROR, parent, Payment.this).show();
            }
        }

        @Override
        public void failed(ServiceException e) {
            // Network or server failures show their message through the shared failed handler.
            Payment.this.failed(e);
        }
    };

    private boolean validated() {
        return true;
    }
}
