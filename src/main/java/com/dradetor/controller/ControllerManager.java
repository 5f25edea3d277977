/*
 * Owns a single instance that holds the app's managers: an AESManager, an SpManager built on top
 * of it, and an UpdateWalletBalance, all made from one Context. createInstance must be called
 * exactly once, before any getInstance. A second createInstance, or a getInstance before creation,
 * throws ExceptionInInitializerError.
 */
package com.dradetor.controller;

import android.content.Context;

import com.dradetor.manager.AESManager;
import com.dradetor.manager.SpManager;
import com.dradetor.manager.UpdateWalletBalance;

public class ControllerManager
{

    AESManager aesManager;
    SpManager spManager;
    UpdateWalletBalance updateWalletBalance;
    private Context context;

    private ControllerManager(Context context) {
        this.context = context;

        initManagers(context);
    }

    private static ControllerManager controllerManager;

    public static ControllerManager getInstance()
    {
        if(controllerManager ==null)
        {
            throw new ExceptionInInitializerError();
        }
        return controllerManager;
    }

    public static ControllerManager createInstance(Context context)
    {
        if(controllerManager !=null)
        {
            throw new ExceptionInInitializerError();
        }
        // The null check is repeated inside the lock, so two threads that both pass the first
        // check cannot each create an instance.
        synchronized (ControllerManager.class) {
            if(controllerManager !=null)
            {
                throw new ExceptionInInitializerError();
            }
            controllerManager = new ControllerManager(context);
        }
        return controllerManager;
    }

    private void initManagers(Context context)
    {
        // The AESManager is created first because the SpManager constructor takes it.
        aesManager = new AESManager();
        spManager = new SpManager(context,aesManager);
        updateWalletBalance = new UpdateWalletBalance(context);


    }

    public SpManager getSpManager() {
        return spManager;
    }

    public AESManager getAesManager() {
        return aesManager;
    }

    public UpdateWalletBalance getUpdateWalletBalance() {
        return updateWalletBalance;
    }


}
