/*
 * Holds the fixed PayFast merchant settings and derives the checkout and callback URLs that
 * Payfast uses; every value is fixed once, when the class is initialised. HOST comes from the
 * "payfast.host" system property when that is set, and otherwise from env.
 */
package pro.draleto.app.payfast;

import com.dravetix.bboptv.api.service.ServiceConfiguration;

public class Config {
    public enum ENV {
        PRODUCTION, DEVELOPMENT
    }

    public static final int MERCHANT_ID = 15015465;
    public static final String MERCHANT_KEY = "YOUR_MERCHANT_KEY";
    /**
     * This field must stay above HOST, because static fields initialise in the order they are
     * written; if it came later it would still be null there and env.equals would throw.
     */
    private static ENV env = ENV.DEVELOPMENT;
    public static final String HOST = System.getProperty("payfast.host", env.equals(ENV.PRODUCTION) ? "sandbox.payfast.co.za" : "www.payfast.co.za");
    public static final String PAYMENT_URL = "https://" + HOST + "/eng/process";

    public static final String RETURN_URL = ServiceConfiguration.SERVICE_ENDPOINT + "payments/success";
    public static final String CANCEL_URL = ServiceConfiguration.SERVICE_ENDPOINT + "payments/cancel";
    public static final String NOTIFY_URL = ServiceConfiguration.SERVICE_ENDPOINT + "payments/notify";
}
