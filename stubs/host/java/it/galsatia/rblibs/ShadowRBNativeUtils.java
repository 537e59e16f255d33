// Stand-in for the native game's callbacks: a Robolectric shadow recording each RBNativeUtils native call.
package it.galsatia.rblibs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(RBNativeUtils.class)
public class ShadowRBNativeUtils {
    // One string per call, in order; tests read and clear it.
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void onFacebookLoginSuccess(String token) {
        calls.add("onFacebookLoginSuccess:" + token);
    }

    @Implementation
    protected static void onFacebookLoginCancel() {
        calls.add("onFacebookLoginCancel");
    }

    @Implementation
    protected static void onFacebookLoginError() {
        calls.add("onFacebookLoginError");
    }

    @Implementation
    protected static void onFacebookGameRequestSuccess(String requestId) {
        calls.add("onFacebookGameRequestSuccess:" + requestId);
    }

    @Implementation
    protected static void onFacebookGameRequestCancel() {
        calls.add("onFacebookGameRequestCancel");
    }

    @Implementation
    protected static void onFacebookGameRequestFailed() {
        calls.add("onFacebookGameRequestFailed");
    }

    @Implementation
    protected static void onFacebookApi(Boolean success, String tag, String jsonStr) {
        calls.add("onFacebookApi:" + success + ":" + tag + ":" + jsonStr);
    }
}
