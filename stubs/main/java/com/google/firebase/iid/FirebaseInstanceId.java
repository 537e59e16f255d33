// Stand-in for Firebase's FirebaseInstanceId: hands out a generated FCM-style token, renewed after deleteInstanceId().
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId mInstance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (mInstance == null) mInstance = new FirebaseInstanceId();
        return mInstance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            // 5 UUIDs without dashes: 160 characters, longer than the old 140-character format.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) sb.append(UUID.randomUUID().toString().replace("-", ""));
            token = sb.toString();
        }
        return Task.forResult(new InstanceIdResult(token));
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
