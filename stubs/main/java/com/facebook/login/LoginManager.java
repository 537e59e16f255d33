// Stand-in for the Facebook SDK's LoginManager: signs in at once with a generated token and user id.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Random;
import java.util.UUID;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager mInstance;
    private final Random random = new Random();
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Succeeds at once with a random token and user id; the SDK opens a sign-in screen and answers
     * later.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String userId = Long.toString(random.nextLong() & Long.MAX_VALUE);
        AccessToken accessToken = new AccessToken(token, userId, permissions,
                System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
