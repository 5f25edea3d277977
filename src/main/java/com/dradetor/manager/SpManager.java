/*
 * Keeps the signed-in user's session data in one private SharedPreferences file. Some values, such
 * as the user id, password, auth token, FCM id, merchant entries and contact details, go through
 * AESManager.encrypt before being stored and AESManager.decrypt after being read. Others, such as
 * the wallet balance, device id, full name and user type, are stored as given. Every setter writes
 * through the single shared editor and commits at once. The class also parses two timestamps and
 * checks whether they fall within a short window.
 */
package com.dradetor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SpManager{

    Context _context;
    SharedPreferences pref;
    private AESManager aesManager;
    /**
     * One editor, made in the constructor, serves every setter; each setter calls commit, so its
     * values reach storage before it returns, and the boolean result of commit is ignored.
     */
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "AmazeLife_SP";

    private static final String KEY_USER_TYPE = "user_type";

    private static final String REWARD_POINTS = "reward_points";
    private static final String USERPASSWORD = "password";
    private static final String LOGOUT_TIME = "logout_time";
    private static final String USER_ID = "userId";
    private static final String USERMOBILE ="usermobile";
    private static final String USER_EMAIL = "useremail";
    private static final String USER_ID_ACTUAL = "userId_actual";
    private static final String DEVICEID = "deviceid";

    private static final String USER_NAME ="userName";

    private static final String FULLNAME ="fullname";

    private static final String EMAIL="email`";
    private static final String IS_LOGGED_IN = "true";

    private static final String MERCHANT_KEY = "merchant_key";
    private static final String MERCHANT_ID = "merchant_id";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String FCM_ID = "fcm_id";
    private static final String WALLETBALANCE = "wallet_balance";

    public SpManager(Context context, AESManager aesManager){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        this.aesManager = aesManager;
        editor = pref.edit();
    }

    public String getFullname(){
        try{
            // Absent entries give the empty default; null comes back only if getString throws, as
            // it does when the key holds a value of another type.
            return pref.getString(FULLNAME, "");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void setFullname(String fullname){
        editor.putString(FULLNAME, fullname);
        editor.commit();
    }

    public String getemail(){
        try{
            return pref.getString(EMAIL, "");
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void setemail(String email){
        editor.putString(EMAIL, email);
        editor.commit();
    }


    public String getLogoutTime(){
        String logoutTime = "";
        try{
            logoutTime = pref.getString(LOGOUT_TIME, "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime){
        editor.putString(LOGOUT_TIME, logoutTime);
        editor.commit();
    }

    public String getFCMid(){
        try{
            // An absent entry gives the empty default, which is too short to hold the 16-byte IV,
            // so decrypt returns null rather than an empty string.
            return AESManager.decrypt(pref.getString(FCM_ID, ""));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Kept under its own key, apart from the AUTH_TOKEN that setToken and setUserPrefernces write.
     */
    public void setFCMid(String fcm_id){
        editor.putString(FCM_ID, AESManager.encrypt(fcm_id));
        editor.commit();
    }

    public String getDeviceID(){
        return pref.getString(DEVICEID, "");
    }

    public void setDeviceid(String deviceid){
        editor.putString(DEVICEID, deviceid);
        editor.commit();
    }
    public void setUserPrefernces(boolean loggedIn, String username, String password, String authToken, String walletBalance, String rewardsPoints){
        // The flag is put before the try block, but like the other values it is only saved by the
        // commit at the end of the block.
        editor.putBoolean(IS_LOGGED_IN, loggedIn);
        try {
            // When encrypt returns null, putString with null removes the key, so a failed
            // encryption erases the stored value instead of leaving the old one.
            editor.putString(USER_ID, AESManager.encrypt(username));
            editor.putString(USERPASSWORD, AESManager.encrypt(password));
            editor.putString(WALLETBALANCE, walletBalance);
            editor.putString(AUTH_TOKEN, AESManager.encrypt(authToken));
            editor.putString(REWARD_POINTS, rewardsPoints);
            editor.putString(MERCHANT_ID, AESManager.encrypt("YOUR_MERCHANT_ID"));
            editor.putString(MERCHANT_KEY, AESManager.encrypt("YOUR_MERCHANT_KEY"));

            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setIsLoggedIn(boolean loggedIn){
        editor.putBoolean(IS_LOGGED_IN, loggedIn);
        editor.commit();
    }

    public boolean isLoggedIn(){
        // False until a login flag has been stored.
        return pref.getBoolean(IS_LOGGED_IN, false);
    }

    public String getToken(){
        try{
            return AESManager.decrypt(pref.getString(AUTH_TOKEN, ""));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public void setToken(String token){
        editor.putString(AUTH_TOKEN, AESManager.encrypt(token));
        editor.commit();
    }

    public String getUserId(){
        try{
            return AESManager.decrypt(pref.getString(USER_ID, ""));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    public String getPassword(){
        String password = "";
        try{
            // decrypt returns null rather than throwing, so the result is null, not the empty
            // default, when the stored text cannot be decrypted or is absent.
            password = AESManager.decrypt(pref.getString(USERPASSWORD, ""));
        }catch (Exception e){
            e.printStackTrace();
        }
        return password;
    }
    public void setUserDetails(String username, String mobile, String useremail, String userType, String userId){
        // Only userType is stored in plain text here.
        editor.putString(USER_NAME, AESManager.encrypt(username));
        editor.putString(USERMOBILE,  AESManager.encrypt(mobile));
        editor.putString(USER_EMAIL,  AESManager.encrypt(useremail));
        // The userId passed here goes under its own key; getUserId reads the USER_ID entry, which
        // setUserPrefernces fills from its username argument.
        editor.putString(USER_ID_ACTUAL,  AESManager.encrypt(userId));
        editor.putString(KEY_USER_TYPE, userType);
        editor.commit();
    }

    public String getMobile(){
            // No try block is needed because decrypt catches its own failures and returns null.
            return AESManager.decrypt(pref.getString(USERMOBILE, ""));
    }

    public String getWalletbalance(){
        // Plain text, written both by setUserPrefernces and by setWalletbalance after a balance
        // fetch.
        return pref.getString(WALLETBALANCE,"");

}

public void setWalletbalance(String balance){
    editor.putString(WALLETBALANCE, balance);
    editor.commit();
}

    public Date stringtodate(String serverdate){
        // The pattern is month/day/year with a 24-hour clock, parsed in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date date = null;
        try {
            // On a ParseException the trace is printed and null is returned.
            date = sdf.parse(serverdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  date;
    }

    public boolean dateDifference(String args, String phonedate)
    {
        Date date1 = stringtodate(args);
        Date date2 = stringtodate(phonedate);

//milliseconds
        long different = date2.getTime() - date1.getTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // The difference is split into whole days, hours and minutes. For example, 1 day 2 h 35
        // min gives days 1, hours 2 and minutes 35, and a negative difference gives negative
        // parts. Those pass the checks on the parts, so the last check refuses a second date
        // earlier than the first.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        // The hour part is a whole number, so rejecting values above 0.5 means it must be zero.
        // Together the checks accept only a second date from 0 up to just under 21 minutes after
        // the first: 20 min 59 s gives minutes 20 and passes, 21 min gives 21 and fails, and 1 h 5
        // min fails on the hour part.
        return (elapsedMinutes<=20)&&!(elapsedHours>0.5)&&(elapsedDays<1)&&!date2.before(date1);
    }

}
