/*
 * Turns the app's small integer permission codes into Android permission names and uses them to
 * check and request runtime permissions. It also shows a snackbar that opens the app's settings
 * page. Every method goes through getPermissionName for the mapping, and any code outside 1 to 6
 * maps to an empty string. Checks only ask the system on API level 23 (M) and above; below that,
 * every permission counts as granted.
 */
package com.dradetor.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dradetor.R;
import com.dradetor.manager.SpManager;

public class PermissionController {
    private static PermissionController permissionController;
    SpManager spManager = ControllerManager.getInstance().getSpManager();

    public static  synchronized PermissionController getInstance(){

        if( permissionController ==null){
            permissionController =new PermissionController();
        }

        return permissionController;
    }

    /**
     * Keeps the input order: element i is the name for permissions[i], so {1, 6} gives
     * READ_CONTACTS and then CALL_PHONE.
     */
    public String[] getPermissionNameArray(int[] permissions){
        String[] permissionarray = new String[permissions.length];
        for(int i=0;i<permissions.length;i++){
            permissionarray[i] =getPermissionName(permissions[i]);

        }
        return  permissionarray;
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true without asking
     * the system.
     */
    public boolean checkPermission(Context context,int permission){
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            return (ContextCompat.checkSelfPermission(context,  getPermissionName(permission)) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Stops at the first code that is not granted; an empty array returns true.
     */
    public boolean checkMultiplePermission(Context context,int[] permissions){
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            for(int i=0;i<permissions.length;i++) {
                if (!(checkPermission(context, permissions[i]))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The permission code doubles as the request code, so the result callback can tell which
     * single permission was asked for. The context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public void RequestPermission(Context context,int permission){
        String[] permissionArray = new String[]{getPermissionName(permission)};
        ActivityCompat.requestPermissions((Activity) context ,permissionArray,permission);
    }
    /**
     * Turns the codes into names in order; the context must be an Activity here too, or the cast
     * fails.
     */
    public void requestMultiplePermissions(Context context,int[] permissions){
        String[] permissionArray = getPermissionNameArray(permissions);
        // request code used for grouped permission requests
        ActivityCompat.requestPermissions((Activity) context ,permissionArray,100);
    }


    /**
     * The action sends an ACTION_APPLICATION_DETAILS_SETTINGS intent with a package URI built from
     * this context's package name. That opens the app's system details screen, where the user can
     * grant permissions they denied earlier.
     */
    public void showPermissionSnackBar(final Context context, View view) {
        Snackbar snackbar = Snackbar
                .make(view, "Allow Permission for better performance ", Snackbar.LENGTH_LONG)
                .setAction("Open Setting", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });


        snackbar.setActionTextColor(Color.RED);


        View sbView = snackbar.getView();

        // Looks up the support library's snackbar_text view to recolour the message yellow, while
        // the action text was set to red above.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    // Maps the app's permission request codes to Android permission names
    public String getPermissionName(int permission){
        // Codes are tested in the order 1, 2, 4, 3, 5, 6; since each value is distinct, the order
        // does not change the result. Note that 4 maps to READ_PHONE_STATE and 3 maps to
        // RECEIVE_SMS.
        if (permission == 1) {
            return "android.permission.READ_CONTACTS";
        }
        else if (permission == 2) {
            return "android.permission.GET_ACCOUNTS";
        }else if (permission == 4) {
            return "android.permission.READ_PHONE_STATE";
        } else if (permission == 3) {
            return "android.permission.RECEIVE_SMS";
        }else if(permission==5) {
            return "android.permission.READ_SMS";
        }else if(permission==6) {
            return "android.permission.CALL_PHONE";
        }
        // Any unmatched code falls through to this empty string, and callers pass it on as a
        // permission name without checking it.
        return "";
    }
}
