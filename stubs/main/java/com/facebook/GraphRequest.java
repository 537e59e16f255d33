// Stand-in for the Facebook SDK's GraphRequest: a Graph API call, answered at once from the request itself.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    // Answers {"path","method","params","user_id"} for a valid token, an error otherwise.
    public void executeAsync() {
        GraphResponse response;
        if (accessToken == null || accessToken.isExpired()) {
            response = new GraphResponse(null, new FacebookException("no valid access token"));
        } else {
            try {
                JSONObject params = new JSONObject();
                for (String key : parameters.keySet()) {
                    params.put(key, parameters.getString(key));
                }
                JSONObject body = new JSONObject();
                body.put("path", graphPath);
                body.put("method", httpMethod.name());
                body.put("params", params);
                body.put("user_id", accessToken.getUserId());
                response = new GraphResponse(body.toString(), null);
            } catch (JSONException e) {
                response = new GraphResponse(null, new FacebookException(e.getMessage()));
            }
        }
        // The callback runs at once on the caller's thread, whereas the Facebook SDK sends the
        // request over the network and calls back later.
        callback.onCompleted(response);
    }
}
