// Stand-in for the Elly POS payment gateway with one card terminal (the outside service behind
// ellypos.EllyService): ECR authentication with a JWT-like token signed with the ECR secret,
// payment start / status / cancel / void / resend-notification and the terminal list. A payment
// stays ACCEPTED while the "terminal" works and then ends as SUCCESS, or FAILURE when the terminal
// refuses it (refuseAmount), it is cancelled or its mustAcceptBy passes. Loopback only.
// Usage: EllyServer ecrId ecrSecret terminalId [port]; tests call new EllyServer(...).start().
package si.valrinia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EllyServer {

    private static final Pattern AUTH = Pattern.compile("/payment-gateway/auth/rest/ecr/([^/]+)/authenticate");
    private static final Pattern PAYMENT = Pattern.compile("/payment-gateway/ecr/rest/payment(?:/([^/]+)(?:/(cancel|void|resend-notification))?)?");
    private static final String TERMINALS = "/payment-gateway/ecr/rest/terminals";
    private static final long TOKEN_SECONDS = 3600;

    private final String ecrId;
    private final String ecrSecret;
    private final String terminalId;
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Set<String> refusedAmounts = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long approvalMillis = 1500;
    private HttpServer server;

    public EllyServer(String ecrId, String ecrSecret, String terminalId) {
        this.ecrId = ecrId;
        this.ecrSecret = ecrSecret;
        this.terminalId = terminalId;
    }

    public EllyServer start() throws IOException {
        return start(0);
    }

    public EllyServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/payment-gateway/", this::handle);
        server.start();
        return this;
    }

    /** Usage: EllyServer ecrId ecrSecret terminalId [port] */
    public static void main(String[] args) throws IOException {
        EllyServer s = new EllyServer(args[0], args[1], args[2]).start(args.length > 3 ? Integer.parseInt(args[3]) : 0);
        System.out.println("Elly stand-in: " + s.url());
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL for the ELLYPOS_URL setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The terminal declines payments of this amount (e.g. "13.00"). */
    public synchronized void refuseAmount(String amount) {
        refusedAmounts.add(amount);
    }

    /** How long the terminal takes to complete a payment it accepted. */
    public synchronized void setApprovalMillis(long millis) {
        approvalMillis = millis;
    }

    /** A payment as the gateway reports it, or null. */
    public synchronized JsonObject payment(String ecrTransactionId) {
        Payment p = payments.get(ecrTransactionId);
        return p == null ? null : p.advance().toJson();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = AUTH.matcher(path);
            if (m.matches() && method.equals("POST")) {
                authenticate(ex, m.group(1), body);
                return;
            }
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, "Unauthorized: missing, invalid or expired ECR token");
                return;
            }
            m = PAYMENT.matcher(path);
            if (path.equals(TERMINALS) && method.equals("GET")) {
                terminals(ex);
            } else if (m.matches() && m.group(1) == null && method.equals("POST")) {
                startPayment(ex, body);
            } else if (m.matches() && m.group(1) != null) {
                Payment p = payments.get(m.group(1));
                String action = m.group(2) == null ? "" : m.group(2);
                if (action.equals("void") && method.equals("POST")) {
                    voidPayment(ex, m.group(1), body);
                } else if (p == null) {
                    send(ex, 404, "Payment " + m.group(1) + " not found");
                } else if (action.equals("cancel") && method.equals("POST")) {
                    cancel(ex, p.advance());
                } else if (method.equals("GET") && (action.isEmpty() || action.equals("resend-notification"))) {
                    send(ex, 200, p.advance().toJson().toString());
                } else {
                    send(ex, 405, "Method not allowed");
                }
            } else {
                send(ex, 404, "Not found: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "Bad request: " + e.getMessage());
        }
    }

    private void authenticate(HttpExchange ex, String id, String body) throws IOException {
        String secret = body.isEmpty() ? null : JsonParser.parseString(body).getAsJsonObject().get("secret").getAsString();
        if (!id.equals(ecrId)) {
            send(ex, 404, "ECR " + id + " is not registered");
        } else if (secret == null || !MessageDigest.isEqual(secret.getBytes(StandardCharsets.UTF_8), ecrSecret.getBytes(StandardCharsets.UTF_8))) {
            send(ex, 401, "Authentication of ECR " + id + " failed: wrong secret");
        } else {
            long exp = Instant.now().getEpochSecond() + TOKEN_SECONDS;
            String content = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64("{\"sub\":\"" + id + "\",\"exp\":" + exp + "}");
            JsonObject o = new JsonObject();
            o.addProperty("jwt", content + "." + sign(content));
            o.addProperty("expiresOn", Instant.ofEpochSecond(exp).toString());
            send(ex, 200, o.toString());
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Bearer ")) return false;
        String[] parts = header.substring(7).split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8), parts[2].getBytes(StandardCharsets.UTF_8)))
            return false;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.get("sub").getAsString().equals(ecrId) && claims.get("exp").getAsLong() > Instant.now().getEpochSecond();
    }

    private void startPayment(HttpExchange ex, String body) throws IOException {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        String id = req.get("ecrTransactionId").getAsString();
        String amount = req.get("amount").getAsString();
        if (!req.get("terminalId").getAsString().equals(terminalId)) {
            send(ex, 404, "Terminal " + req.get("terminalId").getAsString() + " not found");
        } else if (!amount.matches("\\d+\\.\\d{2}") || Double.parseDouble(amount) <= 0) {
            send(ex, 400, "Invalid amount: " + amount);
        } else if (payments.containsKey(id)) {
            send(ex, 409, "Payment " + id + " already exists");
        } else if (busyWith() != null) {
            send(ex, 409, "Terminal " + terminalId + " is busy with payment " + busyWith().id);
        } else {
            long mustAcceptBy = OffsetDateTime.parse(req.get("mustAcceptBy").getAsString()).toInstant().toEpochMilli();
            Payment p = new Payment(id, null, amount, req.get("currency").getAsString(),
                    req.get("referenceNo").getAsString(), mustAcceptBy);
            payments.put(id, p);
            send(ex, 200, p.toJson().toString());
        }
    }

    private void cancel(HttpExchange ex, Payment p) throws IOException {
        if (!p.status.equals("ACCEPTED")) {
            send(ex, 409, "Payment " + p.id + " is already " + p.status);
            return;
        }
        p.fail("Cancelled by ECR");
        send(ex, 200, p.toJson().toString());
    }

    /** The path names the new void transaction, the body the payment it voids. */
    private void voidPayment(HttpExchange ex, String id, String body) throws IOException {
        JsonObject req = JsonParser.parseString(body).getAsJsonObject();
        Payment original = payments.get(req.get("ecrTransactionId").getAsString());
        if (original == null || !original.advance().status.equals("SUCCESS") || original.voidedBy != null) {
            send(ex, 409, "Payment " + req.get("ecrTransactionId").getAsString() + " cannot be voided");
        } else if (payments.containsKey(id) || busyWith() != null) {
            send(ex, 409, "Void " + id + " cannot start now");
        } else {
            long mustAcceptBy = OffsetDateTime.parse(req.get("mustAcceptBy").getAsString()).toInstant().toEpochMilli();
            Payment v = new Payment(id, original.id, original.amount, original.currency, original.referenceNo, mustAcceptBy);
            original.voidedBy = id;
            payments.put(id, v);
            send(ex, 200, v.toJson().toString());
        }
    }

    private void terminals(HttpExchange ex) throws IOException {
        JsonObject t = new JsonObject();
        t.addProperty("terminalId", terminalId);
        t.addProperty("name", "Terminal " + terminalId);
        t.addProperty("status", busyWith() == null ? "IDLE" : "BUSY");
        JsonArray list = new JsonArray();
        list.add(t);
        send(ex, 200, list.toString());
    }

    private Payment busyWith() {
        for (Payment p : payments.values())
            if (p.advance().status.equals("ACCEPTED")) return p;
        return null;
    }

    private String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ecrSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private class Payment {
        final String id, voidOf, amount, currency, referenceNo;
        final long mustAcceptBy, doneAt;
        final boolean refused;
        final String cardNumber = String.format("%04d", random.nextInt(10000));
        String status = "ACCEPTED", failureReason, transactionId, authCode, voidedBy;
        long finishedAt;

        Payment(String id, String voidOf, String amount, String currency, String referenceNo, long mustAcceptBy) {
            this.id = id;
            this.voidOf = voidOf;
            this.amount = amount;
            this.currency = currency;
            this.referenceNo = referenceNo;
            this.mustAcceptBy = mustAcceptBy;
            this.doneAt = System.currentTimeMillis() + approvalMillis;
            this.refused = voidOf == null && refusedAmounts.contains(amount);
        }

        /** Moves the payment on as the terminal would have by now. */
        Payment advance() {
            long now = System.currentTimeMillis();
            if (!status.equals("ACCEPTED")) return this;
            if (doneAt <= now && doneAt <= mustAcceptBy) {
                transactionId = Long.toString(Math.abs(random.nextLong()) % 1_000_000_000_000L);
                authCode = String.format("%06d", random.nextInt(1_000_000));
                if (refused) {
                    fail("Declined by terminal: card refused");
                } else {
                    status = "SUCCESS";
                    finishedAt = doneAt;
                }
            } else if (mustAcceptBy < now) {
                fail("Not accepted before mustAcceptBy");
            }
            return this;
        }

        void fail(String reason) {
            status = "FAILURE";
            failureReason = reason;
            finishedAt = System.currentTimeMillis();
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("ecrTransactionId", id);
            o.addProperty("terminalId", terminalId);
            o.addProperty("referenceNo", referenceNo);
            o.addProperty("transactionId", transactionId);
            o.addProperty("currency", currency);
            o.addProperty("amount", amount);
            o.addProperty("status", status);
            o.addProperty("failureReason", failureReason);
            o.addProperty("mustAcceptBy", Instant.ofEpochMilli(mustAcceptBy).toString());
            o.addProperty("paymentProvider", "CARD");
            if (transactionId != null) {
                o.addProperty("cardBrand", "MASTERCARD");
                JsonObject slip = new JsonObject();
                slip.add("original", slip("ORIGINAL - KUPEC"));
                slip.add("copy", slip("KOPIJA - TRGOVEC"));
                o.add("slip", slip);
            }
            return o;
        }

        private JsonObject slip(String title) {
            JsonObject o = new JsonObject();
            o.addProperty("textDataNarrow", slipText(32, title));
            o.addProperty("textDataWide", slipText(48, title));
            return o;
        }

        private String slipText(int width, String title) {
            String when = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(finishedAt));
            StringBuilder sb = new StringBuilder();
            sb.append(center(voidOf == null ? "PRODAJA" : "STORNO", width));
            sb.append(row("Terminal:", terminalId, width));
            sb.append(row("Datum:", when, width));
            sb.append(row("Kartica:", "MASTERCARD", width));
            sb.append(row("PAN:", "**** **** **** " + cardNumber, width));
            sb.append(row("Transakcija:", transactionId, width));
            sb.append(row("Avtorizacija:", authCode, width));
            if (!referenceNo.isEmpty()) sb.append(row("Referenca:", referenceNo, width));
            sb.append(row("ZNESEK:", amount + " " + currency, width));
            sb.append(center(status.equals("SUCCESS") ? "ODOBRENO" : "ZAVRNJENO: " + failureReason, width));
            sb.append(center(title, width));
            return sb.toString();
        }
    }

    private static String row(String label, String value, int width) {
        int gap = Math.max(1, width - label.length() - value.length());
        return label + " ".repeat(gap) + value + "\n";
    }

    private static String center(String text, int width) {
        return " ".repeat(Math.max(0, (width - text.length()) / 2)) + text + "\n";
    }
}
