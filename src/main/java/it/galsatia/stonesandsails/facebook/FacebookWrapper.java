/*
 * Implements login, logout, token, user ID and Graph API requests with the Facebook Android SDK,
 * using the activity given at construction. login and api start asynchronous work whose callbacks
 * call onLogin or onAPI. Those overrides post the result through Cocos2dxHelper.runOnGLThread and
 * then hand it to the parent implementation. Empty strings stand for a missing token, user ID,
 * error text or response body.
 */
package it.galsatia.stonesandsails.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import it.galsatia.stonesandsails.SASAppActivity;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FacebookWrapper extends AbstractFacebookWrapper {
	private SASAppActivity activity;

	/**
	 * The implicit super() call creates and registers the owned handle before the activity is
	 * stored.
	 */
	public FacebookWrapper(SASAppActivity activity) {
		this.activity = activity;
	}

	public void login(StringVec permissions) {
		if(activity == null) {
			throw new RuntimeException("Activity not yet initialized in FacebookWrapper");
		}

		List<String> list = new ArrayList<String>();
		for(int i = 0; i < permissions.size(); ++i) {
			list.add(permissions.get(i));
		}

		// Each login call registers a new callback on the shared LoginManager. Success reports
		// true with an empty error, cancel reports false with an empty error, and an error reports
		// false with the exception text.
		LoginManager.getInstance().registerCallback(activity.getCallbackManager(), new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				onLogin(true, "");
			}

			@Override
			public void onCancel() {
				onLogin(false, "");
			}

			@Override
			public void onError(FacebookException exception) {
				onLogin(false, exception.toString());
			}

        });
		LoginManager.getInstance().logInWithReadPermissions(activity, list);
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	public String getAccessToken() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		Log.d("FacebookWrapper", "Requesting getAccessToken()");

		if(accessToken == null) {
			Log.d("FacebookWrapper", "User is not logged on Facebook");
			return "";
		} else if(accessToken.isExpired() == true) {
			Log.d("FacebookWrapper", "User have a Facebook AccessToken but it has expired");
			return "";
		}

		return accessToken.getToken();
	}

	public String getUserID() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null) {
			return "";
		}
		return accessToken.getUserId();
	}

	public void api (final String path, String httpMethod, APIParamVec parameters, final String tag) {
		Bundle bundle = new Bundle();
		// Each parameter becomes a Bundle string entry. A repeated key keeps the last value,
		// because putString overwrites it.
		for(int i = 0; i < parameters.size(); ++i) {
			bundle.putString(parameters.get(i).getKey(), parameters.get(i).getValue());
		}

		// The method name is upper-cased before HttpMethod.valueOf, so "get" becomes GET. A name
		// with no matching constant makes valueOf throw IllegalArgumentException before any
		// request is sent.
		GraphRequest request = new GraphRequest(
			AccessToken.getCurrentAccessToken(),
			path, 
			bundle,
			HttpMethod.valueOf(httpMethod.toUpperCase()),
			new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse graphResponse) {
					if(graphResponse.getError() != null) {
						onAPI(false, tag, "");
						return;
					}

					onAPI(true, tag, graphResponse.getRawResponse());
				}
			}
		);

		request.executeAsync();
	}

	public void onAPI(final boolean isOk, final String tag, final String jsonData) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
		    @Override
		    public void run() {
		        FacebookWrapper.super.onAPI(isOk, tag, jsonData);
		    }
		});
	}

	public void onLogin (final boolean isLogin, final String error) {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
		    @Override
		    public void run() {
		        FacebookWrapper.super.onLogin(isLogin, error);
		    }
		});
	}
}
