/*
 * Plain stand-in for the Payfast billing gateway, served over HTTPS (TLS 1.2). POST /eng/process
 * takes the multipart form that the app sends, checks its MD5 signature over the other fields and
 * answers a page whose Refresh meta leads to the payment's page. Pages are gzip-compressed where the
 * request's Accept-Encoding allows it. No payment is ever made: each one stays unpaid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Any form whose signature matches is accepted without checking merchant_id, merchant_key or
 * amount, unlike Payfast. Nothing is charged, no notification goes to notify_url, and the browser
 * never returns to return_url or cancel_url; the payment page stays as it is.
 */
public class PayfastStandIn implements HttpHandler {

    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\".*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL);

    /** Each payment's form fields by its page's id; all of them unpaid. */
    public final Map<String, Map<String, String>> payments = new LinkedHashMap<>();

    /** Set by a test: each call's connection is closed unanswered. */
    public volatile boolean drop;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (drop) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/eng/process") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = new LinkedHashMap<>();
            Matcher part = PART.matcher(Stubs.body(exchange));
            while (part.find()) {
                form.put(part.group(1), part.group(2));
            }
            String signature = form.remove("signature");
            if (signature == null || !signature.equals(signature(form))) {
                page(exchange, 400, "<p>Signature mismatch</p>");
                return;
            }
            String id = UUID.randomUUID().toString();
            synchronized (payments) {
                payments.put(id, form);
            }
            page(exchange, 200, "<meta http-equiv=\"Refresh\" content=\"0; url=/eng/process/payment/" + id + "\">");
        } else if (path.startsWith("/eng/process/payment/") && payments.containsKey(path.substring(21))) {
            Map<String, String> form = payments.get(path.substring(21));
            page(exchange, 200, "<h1>" + form.get("item_name") + "</h1><p>R " + form.get("amount") + " - unpaid</p>");
        } else {
            page(exchange, 404, "<p>Not found</p>");
        }
    }

    /** MD5 of the fields as name=urlencoded(value) pairs joined by '&', in the order sent. */
    private static String signature(Map<String, String> form) throws IOException {
        // No passphrase is appended and blank fields are still signed, whereas Payfast adds the
        // merchant's passphrase when one is set and leaves blank fields out.
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            data.append(data.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue().trim(), "UTF-8"));
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        byte[] page = ("<html><head><title>Payfast stand-in</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        String accepted = String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding"));
        if (accepted.contains("gzip") || accepted.contains("*")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(page);
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            page = zipped.toByteArray();
        }
        Stubs.send(exchange, status, "text/html; charset=utf-8", page);
    }
}
