// Stand-in for the Facebook SDK's GameRequestDialog: sends a game request at once for a signed-in user.
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameRequestDialog {
    // Every content shown, in order, for tests to read.
    public static final List<GameRequestContent> shown = new ArrayList<>();

    private FacebookCallback<Result> callback;

    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Reports at once, with a random request id and no dialog; the SDK shows a dialog and answers
     * through the CallbackManager.
     */
    public void show(GameRequestContent content) {
        shown.add(content);
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            callback.onError(new FacebookException("not signed in"));
        } else {
            callback.onSuccess(new Result(UUID.randomUUID().toString()));
        }
    }
}
