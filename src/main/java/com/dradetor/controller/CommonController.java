/*
 * Builds HTTP requests for the app's backend and hands each one to the request queue from
 * DradeTor; results come back only through the caller's Volley listeners. Every method follows one
 * pattern: fill a header map, create a GsonRequest typed to the reply class, and enqueue it under
 * a tag string. Authenticated calls read the device ID and token from the SpManager held by
 * ControllerManager, so ControllerManager.createInstance must run before this class's getInstance
 * is first called. Otherwise building this singleton throws. Login, registration, OTP and
 * forgot-password calls send no Authorization header.
 */
package com.dradetor.controller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dradetor.Volley.GsonRequest;
import com.dradetor.beans.Balance;
import com.dradetor.beans.Bids;
import com.dradetor.beans.Dashboard;
import com.dradetor.beans.LoginResponse;
import com.dradetor.beans.Otp;
import com.dradetor.beans.PointRequest;
import com.dradetor.beans.Profile;
import com.dradetor.beans.RegistrationResponse;
import com.dradetor.beans.UserDetail;
import com.dradetor.manager.SpManager;

import java.util.HashMap;
import java.util.Map;

public class CommonController {


    /**
     * The singleton is created lazily; getInstance is synchronized, so two threads calling it at
     * once cannot both construct one.
     */
    private static CommonController commonController;
    /**
     * This is resolved once, when the singleton is built, through ControllerManager.getInstance,
     * which throws ExceptionInInitializerError if createInstance has not run yet. Each request
     * below still reads the device ID and token through this reference at call time, so a token
     * stored after login is picked up by the next request.
     */
    SpManager spManager = ControllerManager.getInstance().getSpManager();
    int count = 0;

    public static synchronized CommonController getInstance() {
        if (commonController == null) {
            commonController = new CommonController();
        }
        return commonController;
    }

    /**
     * Posts the caller's credentials map with only a Device header and no Authorization header,
     * and turns the reply into a LoginResponse.
     */
    public void loginUser(Map<String, String> params, Response.Listener<LoginResponse> responseListener, Response.ErrorListener errorListener) {


        Map<String, String> header = new HashMap<>();

        header.put("Device", spManager.getDeviceID());
        GsonRequest<LoginResponse> loginResponseGsonRequest = new GsonRequest<LoginResponse>(Request.Method.POST, "https://api.games.example/auth/login", LoginResponse.class, header, responseListener, errorListener, params);
        // The second argument is a tag string attached to the queued request; several methods in
        // this class pass the same tag text.
        DradeTor.getInstance().addToRequestQueue(loginResponseGsonRequest, "loginResponseGsonRequest");

    }


    /**
     * Logs in again with the user ID and password stored in SpManager, passing null headers,
     * unlike loginUser, which adds a Device header.
     */
    public void loginUserFromPrefCredentials(Response.Listener<LoginResponse> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> params = new HashMap<>();


        // Any exception while reading the stored credentials or building the request is printed
        // and swallowed. In that case neither listener is ever called, so the caller gets no
        // callback at all.
        try {
            params.put("username", spManager.getUserId());
            params.put("password", spManager.getPassword());


            GsonRequest<LoginResponse> loginusingPreferncesRequest = new GsonRequest<LoginResponse>(Request.Method.POST, "https://api.games.example/auth/login", LoginResponse.class, null, responseListener, errorListener, params);
            DradeTor.getInstance().addToRequestQueue(loginusingPreferncesRequest, "loginusingPreferncesRequest");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registration posts the caller's form map with null headers and turns the reply into a
     * RegistrationResponse.
     */
    public void registerUser(Map<String, String> params, Response.Listener<RegistrationResponse> responseListener, Response.ErrorListener errorListener) {


        GsonRequest<RegistrationResponse> registrationResponseGsonRequest = new GsonRequest<RegistrationResponse>(Request.Method.POST, "https://api.games.example/auth/register", RegistrationResponse.class, null, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(registrationResponseGsonRequest, "RegistrationResponse");

    }

    /**
     * OTP verification is unauthenticated too; the parsed Otp object goes to otpResponseListener,
     * and failures go to errorListener.
     */
    public void verifyOtp(Map<String, String> params, Response.Listener<Otp> otpResponseListener, Response.ErrorListener errorListener) {

        GsonRequest<Otp> otpGsonRequest = new GsonRequest<Otp>(Request.Method.POST, "https://api.games.example/auth/verifyOtp", Otp.class, null, otpResponseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(otpGsonRequest, "Otp");

    }


    /**
     * Forgot-password posts with null headers, and its reply is turned into UserDetail.
     */
    public void forgotPassword(Map<String, String> params, Response.Listener<UserDetail> responseListener, Response.ErrorListener errorListener) {

        GsonRequest<UserDetail> forgotPassword = new GsonRequest<UserDetail>(Request.Method.POST, "https://api.games.example/auth/forgotPassword", UserDetail.class, null, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(forgotPassword, "forgotpass");

    }


    /**
     * Updates the profile with an authenticated POST: Device and Authorization come from
     * SpManager, and the caller's params form the body.
     */
    public void saveUser(Map<String, String> params, Response.Listener<UserDetail> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        // The stored token is sent as the Authorization value exactly as SpManager returns it; no
        // scheme prefix is added here.
        header.put("Authorization", spManager.getToken());
        GsonRequest<UserDetail> saveUserRequest = new GsonRequest<UserDetail>(Request.Method.POST, "https://api.games.example/profile", UserDetail.class, header, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(saveUserRequest, "UserDetail");

    }


    /**
     * Uses the same authenticated POST pattern as saveUser against the bank path, and its reply is
     * also turned into UserDetail.
     */
    public void saveBank(Map<String, String> params, Response.Listener<UserDetail> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());
        GsonRequest<UserDetail> saveBankRequest = new GsonRequest<UserDetail>(Request.Method.POST, "https://api.games.example/profile/bank", UserDetail.class, header, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(saveBankRequest, "UserDetail");

    }

    /**
     * Point deposit and withdraw requests share one shape: an authenticated POST whose reply is
     * UserDetail, differing only in path.
     */
    public void depositRequest(Map<String, String> params, Response.Listener<UserDetail> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());
        GsonRequest<UserDetail> depositRequest = new GsonRequest<UserDetail>(Request.Method.POST, "https://api.games.example/points/depositRequest", UserDetail.class, header, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(depositRequest, "UserDetail");

    }


    public void withdrawRequest(Map<String, String> params, Response.Listener<UserDetail> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());
        GsonRequest<UserDetail> withdrawRequest = new GsonRequest<UserDetail>(Request.Method.POST, "https://api.games.example/points/withdrawRequest", UserDetail.class, header, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(withdrawRequest, "UserDetail");

    }

    /**
     * This is a GET, so the GsonRequest constructor without a params map is used; the list of
     * point requests arrives as one PointRequest object.
     */
    public void requestList(Response.Listener<PointRequest> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());
        GsonRequest<PointRequest> requestList = new GsonRequest<PointRequest>(Request.Method.GET, "https://api.games.example/points/requests", PointRequest.class, header, responseListener, errorListener);
        DradeTor.getInstance().addToRequestQueue(requestList, "UserDetail");

    }

    /**
     * Fetches the current points balance with the usual Device and Authorization headers and turns
     * it into a Balance.
     */
    public void getUpdatedBalance(Response.Listener<Balance> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());
        GsonRequest<Balance> balance = new GsonRequest<Balance>(Request.Method.GET, "https://api.games.example/points", Balance.class, header, responseListener, errorListener);
        DradeTor.getInstance().addToRequestQueue(balance, "Balance");
    }

    /**
     * Fetches the profile into the Profile bean, whose nested Data carries the contact, bank and
     * points strings.
     */
    public void getProfileDetails(Response.Listener<Profile> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());
        GsonRequest<Profile> profile = new GsonRequest<Profile>(Request.Method.GET, "https://api.games.example/profile", Profile.class, header, responseListener, errorListener);
        DradeTor.getInstance().addToRequestQueue(profile, "Profile");
    }

    /**
     * Fetches the dashboard with authenticated GET headers and turns the reply into a Dashboard.
     */
    public void getDashboard(Response.Listener<Dashboard> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());
        GsonRequest<Dashboard> dashboard = new GsonRequest<Dashboard>(Request.Method.GET, "https://api.games.example/dashboard", Dashboard.class, header, responseListener, errorListener);
        DradeTor.getInstance().addToRequestQueue(dashboard, "Dashboard");
    }

    /**
     * Places a bid by posting the caller-built params. All three bid methods turn their reply into
     * Bids and differ only in the path they post to.
     */
    public void playBid(Map<String, String> params, Response.Listener<Bids> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());

        GsonRequest<Bids> playBid = new GsonRequest<Bids>(Request.Method.POST, "https://api.games.example/bids", Bids.class, header, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(playBid, "Bids");

    }

    /**
     * Same authenticated pattern as playBid, posting to the halfSangam path.
     */
    public void playHalfsangam(Map<String, String> params, Response.Listener<Bids> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());

        GsonRequest<Bids> halfSangam = new GsonRequest<Bids>(Request.Method.POST, "https://api.games.example/bids/halfSangam", Bids.class, header, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(halfSangam, "Bids");

    }

    /**
     * Same as playHalfsangam, but posting to the fullSangam path.
     */
    public void playFullsangam(Map<String, String> params, Response.Listener<Bids> responseListener, Response.ErrorListener errorListener) {

        Map<String, String> header = new HashMap<>();
        header.put("Device", spManager.getDeviceID());
        header.put("Authorization", spManager.getToken());


        GsonRequest<Bids> fullSangam = new GsonRequest<Bids>(Request.Method.POST, "https://api.games.example/bids/fullSangam", Bids.class, header, responseListener, errorListener, params);
        DradeTor.getInstance().addToRequestQueue(fullSangam, "Bids");

    }
}
