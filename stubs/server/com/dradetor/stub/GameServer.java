/*
 * Serves HTTP on a loopback port by sending every request to handle, which parses the URL-encoded
 * body into a form map and routes on the method plus path. Routes starting with POST /auth/ need
 * no token; any other request first resolves its Authorization header to a user, so an unknown
 * path without a valid token gives 401, not 404. A Failure thrown anywhere becomes the error
 * status and body. The only path to a token is register, then verifyOtp with the SMS code, then
 * login. All requests, and lastSms, synchronize on this one instance, so the user, token and SMS
 * maps are never touched by two requests at once.
 */
package com.dradetor.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's game server, which can't be had: a plain in-memory server on 127.0.0.1
 * that answers the routes the app calls with the JSON names the app reads. It keeps the users it
 * registered, the OTPs it made (printed as the SMS it would send), the tokens it issued, and each
 * user's balance, point requests, transactions and bids. Games come from games.json beside it.
 * Errors are a 4xx status with {"status":"false","message":M,"error":M}.
 */
public class GameServer {

    private static final String[] BID_TYPES = {"", "Single Digits", "Jodi Digits", "Single Panna", "Double Panna", "Tripple Panna", "Half Sangam", "Full Sangam"};
    private static GameServer running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final List<Map<String, String>> games;
    private final HttpServer server;
    private int nextId = 1;

    private static class User {
        int id;
        String fullName, email, mobile, password, deviceId, otp;
        String address = "", city = "", pincode = "", bank = "", ifsc = "", accountNumber = "", accountHolder = "";
        boolean verified;
        long balance;
        final List<Map<String, String>> requests = new ArrayList<>();
        final List<Map<String, String>> transactions = new ArrayList<>();
        final List<Map<String, String>> bids = new ArrayList<>();
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private GameServer() throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("/games.json")) {
            games = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<List<Map<String, String>>>() { }.getType());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once per JVM on a free port and publishes that port as the system property
     * stub.server.port, which StubHosts reads.
     */
    public static synchronized GameServer start() throws IOException {
        if (running == null) {
            running = new GameServer();
            System.setProperty("stub.server.port", String.valueOf(running.server.getAddress().getPort()));
        }
        return running;
    }

    /**
     * The last SMS this server would have sent to a mobile number, or null.
     */
    public synchronized String lastSms(String mobile) {
        return lastSms.get(mobile);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> answer;
        try {
            Map<String, String> form = parseForm(exchange);
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            answer = route.startsWith("POST /auth/") ? auth(route, form) : account(route, form, user(exchange));
        } catch (Failure f) {
            status = f.status;
            answer = map("status", "false", "message", f.getMessage(), "error", f.getMessage());
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> auth(String route, Map<String, String> form) throws Failure {
        switch (route) {
            case "POST /auth/register": {
                String mobile = required(form, "mobile");
                User existing = users.get(mobile);
                if (existing != null && existing.verified) {
                    throw new Failure(409, "Mobile number already registered");
                }
                if (!required(form, "password").equals(form.get("c_password"))) {
                    throw new Failure(422, "Password and confirm password do not match");
                }
                User user = new User();
                user.id = nextId++;
                user.fullName = required(form, "full_name");
                user.email = form.getOrDefault("email", "");
                user.mobile = mobile;
                user.password = form.get("password");
                user.deviceId = form.get("device_id");
                users.put(mobile, user);
                sendOtp(user);
                return map("status", "true", "message", "OTP sent to " + mobile);
            }
            case "POST /auth/verifyOtp": {
                User user = known(required(form, "mobile"));
                String otp = form.get("otp");
                if (otp == null) {
                    sendOtp(user);
                    return map("status", "true", "message", "OTP sent to " + user.mobile);
                }
                if (!otp.equals(user.otp)) {
                    return map("status", "false", "message", "Invalid OTP");
                }
                user.verified = true;
                user.otp = null;
                return map("status", "true", "message", "Mobile number verified");
            }
            case "POST /auth/login": {
                User user = users.get(required(form, "username"));
                if (user == null || !user.password.equals(form.get("password"))) {
                    throw new Failure(401, "Invalid mobile number or password");
                }
                if (!user.verified) {
                    throw new Failure(403, "Mobile number not verified");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return map("status", "true", "message", "Login successful", "token", token,
                        "balance", String.valueOf(user.balance), "full_name", user.fullName, "email", user.email);
            }
            case "POST /auth/forgotPassword": {
                User user = known(required(form, "mobile_number"));
                user.password = String.format("%06d", random.nextInt(1000000));
                sms(user.mobile, "Your new password is " + user.password);
                return map("status", "true", "message", "A new password has been sent to your mobile number");
            }
            default:
                throw new Failure(404, "Not found");
        }
    }

    private Map<String, Object> account(String route, Map<String, String> form, User user) throws Failure {
        switch (route) {
            case "GET /profile": {
                Map<String, Object> data = map("Mobile_number", user.mobile, "Full_name", user.fullName, "Email_id", user.email,
                        "Address", user.address, "City", user.city, "Pincode", user.pincode, "Bank", user.bank,
                        "IFSC", user.ifsc, "Account_number", user.accountNumber,
                        "Account_holder_name", user.accountHolder, "points", String.valueOf(user.balance));
                return map("status", "true", "message", "Profile", "data", data);
            }
            case "POST /profile":
                user.fullName = required(form, "Name");
                user.address = required(form, "Address");
                user.city = required(form, "City");
                user.pincode = required(form, "Pincode");
                return map("status", "true", "message", "Profile updated successfully");
            case "POST /profile/bank":
                user.accountNumber = required(form, "account_number");
                user.bank = required(form, "bank_name");
                user.ifsc = required(form, "ifsc_code");
                user.accountHolder = required(form, "account_holder_name");
                return map("status", "true", "message", "Bank details updated successfully");
            case "GET /points":
                return map("status", "true", "balance", String.valueOf(user.balance));
            case "POST /points/depositRequest":
            case "POST /points/withdrawRequest": {
                boolean deposit = route.endsWith("depositRequest");
                long points = points(form.get("points"));
                if (!deposit && points > user.balance) {
                    throw new Failure(422, "Insufficient wallet balance");
                }
                String type = deposit ? "Deposit" : "Withdraw";
                user.requests.add(map("requested_on", now(), "points", String.valueOf(points), "approved", "Approved", "remark", type + " approved", "type", type));
                move(user, deposit ? points : -points, type + " request", type + " of " + points + " points");
                return map("status", "true", "message", type + " request of " + points + " points approved");
            }
            case "GET /points/requests":
                return map("status", "true", "items", user.requests);
            case "GET /dashboard":
                return map("status", "true", "games", games);
            case "POST /bids":
            case "POST /bids/halfSangam":
            case "POST /bids/fullSangam": {
                long amount = points(form.get("amount"));
                Map<String, String> game = game(required(form, "game"));
                String type = required(form, "type");
                if (!type.matches("[1-7]")) {
                    throw new Failure(422, "Unknown bid type");
                }
                if (amount > user.balance) {
                    throw new Failure(422, "Insufficient Wallet Points");
                }
                String number = required(form, "choice_number");
                String reference = "BID" + (1000 + user.bids.size() + 1);
                user.bids.add(map("rerenceId", reference, "number", number, "amount", String.valueOf(amount), "played_on", now(),
                        "gameName", game.get("name"), "gameType", BID_TYPES[Integer.parseInt(type)], "subtype", form.getOrDefault("session", "Open")));
                move(user, -amount, reference, game.get("name") + " " + BID_TYPES[Integer.parseInt(type)] + " " + number);
                return map("status", "true", "message", "Bid saved successfully.");
            }
            case "GET /bids":
                return map("status", "true", "items", user.bids);
            case "GET /transactions":
                return map("status", "true", "trans", user.transactions);
            default:
                throw new Failure(404, "Not found");
        }
    }

    private void move(User user, long amount, String against, String particular) {
        String previous = String.valueOf(user.balance);
        user.balance += amount;
        user.transactions.add(map("id", String.valueOf(user.transactions.size() + 1), "user_id", String.valueOf(user.id),
                "amount", String.valueOf(Math.abs(amount)), "trans_type", amount >= 0 ? "Credit" : "Debit", "against", against,
                "particular", particular, "trans_date", now(), "previous_balance", previous, "status", "Success"));
    }

    private User user(HttpExchange exchange) throws Failure {
        User user = tokens.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            throw new Failure(401, "Session expired, please login again");
        }
        return user;
    }

    private User known(String mobile) throws Failure {
        User user = users.get(mobile);
        if (user == null) {
            throw new Failure(404, "Mobile number not registered");
        }
        return user;
    }

    private Map<String, String> game(String id) throws Failure {
        for (Map<String, String> game : games) {
            if (game.get("id").equals(id)) {
                return game;
            }
        }
        throw new Failure(404, "Unknown game");
    }

    private void sendOtp(User user) {
        user.otp = String.format("%06d", random.nextInt(1000000));
        sms(user.mobile, "Dear user, your otp is " + user.otp);
    }

    private void sms(String mobile, String text) {
        lastSms.put(mobile, text);
        System.out.println("SMS to " + mobile + " from BGAMES: " + text);
    }

    private static long points(String value) throws Failure {
        try {
            long points = Long.parseLong(value);
            if (points > 0) {
                return points;
            }
        } catch (NumberFormatException e) {
            // falls through to the refusal below
        }
        throw new Failure(422, "Enter valid points");
    }

    private static String required(Map<String, String> form, String name) throws Failure {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(422, "The " + name + " field is required");
        }
        return value;
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... pairs) {
        Map<String, V> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], (V) pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
