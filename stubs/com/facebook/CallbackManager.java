// Stand-in for the Facebook SDK's CallbackManager: it hands the login screen's result to the
// registered callback. The result Intent carries "access_token" on success, or "error" (with
// "authorization" true for an authorization error); RESULT_CANCELED is a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public FacebookCallback<LoginResult> loginCallback;

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookSdk.getCallbackRequestCodeOffset() || loginCallback == null) {
            return false;
        }
        String error = data == null ? null : data.getStringExtra("error");
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (error != null) {
            loginCallback.onError(data.getBooleanExtra("authorization", false)
                    ? new FacebookAuthorizationException(error) : new FacebookException(error));
        } else {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("access_token")));
            loginCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
