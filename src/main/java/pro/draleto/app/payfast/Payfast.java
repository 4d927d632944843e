/*
 * Starts a PayFast checkout for a fixed 29.00 monthly subscription, using the user fields in the
 * given JSON. processTrans builds a URL-encoded parameter string, signs it with md5Hash, and posts
 * the same fields plus the signature over a TLS 1.2-only client. It then turns the relative "/eng"
 * links in the returned HTML into absolute ones and pulls the redirect URL out of its meta refresh
 * tag. It returns a one-entry map from the generated payment id to that URL, or an empty map when
 * no redirect is found.
 */
package pro.draleto.app.payfast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class Payfast {

    public static Map<Integer, String> processTrans(JSONObject userJSONObj) throws IOException, NoSuchAlgorithmException {

        // Only TLS 1.2 with these three AES-GCM suites is offered, so the handshake fails if the
        // server accepts none of them.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder().connectionSpecs(Collections.singletonList(spec)).build();

        // The id is in the range 0 to Integer.MAX_VALUE - 1. The same value is sent as
        // m_payment_id, added to the return and cancel URLs, and used as the key of the returned
        // map, so the payment can be matched up later.
        final int id = new SecureRandom().nextInt(Integer.MAX_VALUE);

        // URL-encoded parameter string used to compute the signature
        String data = "merchant_id=" + encodeValue(String.valueOf(Config.MERCHANT_ID).trim()) + "&";
        // The names, order and values here mirror the form fields below, because the signature is
        // the MD5 of this exact string; any change here must be made in the body too.
        data += "merchant_key=" + encodeValue(Config.MERCHANT_KEY) + "&";
        data += "return_url=" + encodeValue(Config.RETURN_URL + "?pf_payment_id=" + id).trim() + "&";
        data += "cancel_url=" + encodeValue(Config.CANCEL_URL + "?pf_payment_id=" + id).trim() + "&";
        data += "notify_url=" + encodeValue(Config.NOTIFY_URL).trim() + "&";
        // optString yields "" for a missing key and optInt yields 0, so absent user fields are
        // signed and sent as empty text or "0" rather than failing.
        data += "name_first=" + encodeValue(userJSONObj.optString("name").trim()) + "&";
        data += "name_last=" + encodeValue(userJSONObj.optString("surname").trim()) + "&";
        data += "email_address=" + encodeValue(userJSONObj.optString("email").trim()) + "&";
        data += "m_payment_id=" + encodeValue(String.valueOf(id).trim()) + "&";

        data += "amount=" + encodeValue("29.00") + "&";
        data += "item_name=" + encodeValue("Monthly Subscription") + "&";
        data += "item_description=" + encodeValue("Monthly Subscription") + "&";
        data += "custom_int1=" + encodeValue(String.valueOf(userJSONObj.optInt("id")).trim()) + "&";
        // This is the last pair, so it has no trailing "&". The value is the username with the id
        // appended, e.g. "alice" and 42 give "alice42".
        data += "custom_str1=" + encodeValue(userJSONObj.optString("username").concat(String.valueOf(userJSONObj.optInt("id"))));

        // The body is sent as multipart form data: the unencoded values from above plus the
        // signature computed over their encoded form.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("merchant_id", String.valueOf(Config.MERCHANT_ID))
                .addFormDataPart("merchant_key", Config.MERCHANT_KEY)
                .addFormDataPart("return_url", Config.RETURN_URL + "?pf_payment_id=" + id)
                .addFormDataPart("cancel_url", Config.CANCEL_URL + "?pf_payment_id=" + id)
                .addFormDataPart("notify_url", Config.NOTIFY_URL)
                .addFormDataPart("name_first", userJSONObj.optString("name"))
                .addFormDataPart("name_last", userJSONObj.optString("surname"))
                .addFormDataPart("email_address", userJSONObj.optString("email"))
                .addFormDataPart("m_payment_id", String.valueOf(id))
                .addFormDataPart("amount", "29.00")
                .addFormDataPart("item_name", "Monthly Subscription")
                .addFormDataPart("item_description", "Monthly Subscription")
                .addFormDataPart("custom_int1", String.valueOf(userJSONObj.optInt("id")))
                .addFormDataPart("custom_str1", userJSONObj.optString("username").concat(String.valueOf(userJSONObj.optInt("id"))))
                .addFormDataPart("signature", md5Hash(data))
                .build();


        // Asking for identity encoding keeps the response uncompressed, so the body read below is
        // plain HTML that the regex can search.
        Request request = new Request.Builder()
                .url(Config.PAYMENT_URL)
                .post(body)
                .addHeader("Accept", "*/*")
                .addHeader("Cache-Control", "no-cache")
                .addHeader("Postman-Token", "ffb69ec2-b6fa-4fb0-b84a-266285c22f87,aea4621b-5b3d-45a6-98b9-d08cf2c06a77")
                .addHeader("accept-encoding", "identity")
                .addHeader("referer", Config.PAYMENT_URL)
                .addHeader("Connection", "keep-alive")
                .addHeader("cache-control", "no-cache")
                .addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // execute() blocks until the full response is read. The script-tag removal must run after
        // the "/eng" rewrite, because it matches the already-absolute src.
        String html = client.newCall(request).execute().body().string()
                .replace("/eng", "https://" + Config.HOST + "/eng")
                .replace(("<script src=\"https://" + Config.HOST + "/eng/js/outdatedbrowser/outdatedbrowser.min.js\"></script>"), "");
        System.out.println("HTML:============:" + html);
        // The lazy group captures everything from "url=" up to the first closing quote and
        // bracket, which is the redirect target of a zero-delay refresh.
        Pattern MY_PATTERN = Pattern.compile("<meta http-equiv=\"Refresh\" content=\"0; url=(.*?)\">");
        Matcher m = MY_PATTERN.matcher(html);

        // Only the first refresh tag is used; if none is found, the empty map tells the caller no
        // checkout URL came back.
        if (m.find()) {
            Map<Integer, String> map = new HashMap<>();
            map.put(id, m.group(1));
            return map;
        }
        return new HashMap<>();
    }

    /**
     * Returns the MD5 of the bytes of data as 32 lowercase hex characters; data is already
     * URL-encoded, so its bytes are plain ASCII.
     */
    private static String md5Hash(String data) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(data.getBytes(), 0, data.getBytes().length);
        byte raw[] = m.digest();
        StringBuilder hash = new StringBuilder();
        for (int i = 0; i < raw.length; i++) {
            // Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded
            // pair, e.g. byte 0x0a gives 266, then "10a", then "0a".
            hash.append(Integer.toString((raw[i] & 0xff) + 0x100, 16).substring(1));
        }
        return hash.toString();
    }

    /**
     * Applies form URL encoding in UTF-8, so a space becomes "+", e.g. "Monthly Subscription"
     * becomes "Monthly+Subscription".
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, Charset.forName("UTF-8").displayName());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
