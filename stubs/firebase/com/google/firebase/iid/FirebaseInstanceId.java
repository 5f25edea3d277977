package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id service, which needs Google's services: it hands out one
 * registration token per app run and authorized entity (the sender id), made here, not by Google.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String instanceId = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope) {
        return instanceId + ":" + scope + ":" + authorizedEntity;
    }
}
