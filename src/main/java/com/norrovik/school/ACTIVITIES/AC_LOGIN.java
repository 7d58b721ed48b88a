/*
 * Login screen that checks the user id and password fields, makes sure a messaging token is at
 * hand, and posts the credentials, token and device id as JSON to the site's login_check.php
 * through the shared Volley queue under the tag "LOGIN". The token comes from preferences under
 * TOKEN_ID, or from FirebaseMessaging when the stored value is too short. Calls run attemptLogin,
 * then showProgress, then optionally onTokenReceived, then sendLoginRequest, and end in
 * handleLoginResponse or showRequestError. Those callbacks hide or dismiss progressDialog, which
 * showProgress creates before any request is sent. Success stores the user id and token status in
 * prefs and finishes with RESULT_OK.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrovik.almaali.R;

import helpers.RequestQueueManager;

import org.json.JSONObject;

import utils.DimenUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

public class AC_LOGIN extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in onCreate; both are read again when the request is built and after a successful
     * login.
     */
    private EditText userIdInput, passwordInput;
    private ProgressDialog progressDialog;
    /**
     * Holds either the cached token or a freshly fetched one, and is sent as token_id.
     */
    private String tokenId;

    /**
     * Every branch hides the dialog first. Error types not listed here, such as an authentication
     * failure, only hide the dialog and show no message.
     */
    private void showRequestError(VolleyError error) {
        progressDialog.hide();
        if (error instanceof NetworkError) {
            showMessage(this, "غير متصل بشبكة الانترنت");
        } else if (error instanceof ServerError) {
            Snackbar.make(userIdInput, "Server Error", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof ParseError) {
            Snackbar.make(userIdInput, "Parse Error", Snackbar.LENGTH_LONG).show();
        } else if (error instanceof TimeoutError) {
            Snackbar.make(userIdInput, "انتهى وقت الطلب الرجاء إعادة المحاولة", Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Queued requests carrying the "LOGIN" tag are cancelled first, so repeated taps leave only
     * the newest login in flight. The same tag is set below and used again in onDestroy.
     */
    private void sendLoginRequest() {
        try {
            String url = getString(R.string.website_base)+ "json/login_check.php";
            RequestQueueManager.getInstance(getApplicationContext()).cancelAll("LOGIN");
            JSONObject params = new JSONObject();
            params.put("na", "YOUR_API_KEY");
            params.put("app_version", 9);
            params.put("user_id", userIdInput.getText());
            params.put("user_pwd", passwordInput.getText());
            params.put("token_id", tokenId);
            params.put("android_id", DimenUtils.getAndroidId(getApplicationContext()));
            params.put("can_pull", "Y");
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, params, this::handleLoginResponse, this::showRequestError);
            // Sets a 10 s timeout, one retry and a backoff multiplier of 1. Volley adds timeout ×
            // multiplier for each retry, so the retry waits 10000 + 10000 = 20000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
            request.setTag("LOGIN");
            // Keeps a login POST from being answered out of Volley's cache.
            request.setShouldCache(false);
            RequestQueueManager.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception ignore) {
        }
    }

    /**
     * Any result other than "OK" shows the server's own message. A missing "result" or "message"
     * key throws and shows the generic message. Every path hides the progress dialog, and success
     * dismisses it.
     */
    private void handleLoginResponse(JSONObject response) {
        try {
            if (response.getString("result").equals("OK")) {
                // Dismissed, not hidden: the screen finishes below.
                progressDialog.dismiss();
                // Stores the user id exactly as typed, read at the moment the response arrives.
                prefs.edit().putString("REF_USER_ID", userIdInput.getText().toString()).apply();
                // REF_IS_TOKEN_SENT becomes true only when the message is exactly "token_updated".
                // A missing message or any other text stores false.
                if (response.has("message")) {
                    if (response.getString("message").equals("token_updated")) {
                        prefs.edit().putBoolean("REF_IS_TOKEN_SENT", true).apply();
                    } else {
                        prefs.edit().putBoolean("REF_IS_TOKEN_SENT", false).apply();
                    }
                } else {
                    prefs.edit().putBoolean("REF_IS_TOKEN_SENT", false).apply();
                }
                // Tells the calling activity that the login succeeded.
                setResult(RESULT_OK);
                finish();
            } else {
                progressDialog.hide();
                showMessage(this, response.getString("message"));
            }
        } catch (Exception e) {
            progressDialog.hide();
            showMessage(this, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
        }
    }

    /**
     * Built once and reused for later attempts. Because it cannot be cancelled, the user cannot
     * dismiss it while a request is pending.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("تسجيل الدخول ...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void attemptLogin() {
        String userId = userIdInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Checks the user id before the password, so only the first empty field is focused and
        // reported.
        if (TextUtils.isEmpty(userId)) {
            userIdInput.requestFocus();
            showInputError("يجب إدخال رقم المستخدم");
            return;
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.requestFocus();
            showInputError("يجب إدخال كلمة المرور");
            return;
        }
        // Hides the keyboard through whichever view has focus; without a focused view this step is
        // skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        showProgress();
        tokenId = prefs.getString("TOKEN_ID", "");
        // The stored token counts as usable only when it is longer than five characters. The
        // default "" has length 0, so a first login always fetches a token.
        if (tokenId.length() > 5) {
            sendLoginRequest();
        } else {
            // Not bound to this activity, so a stop before the token arrives doesn't drop it; a
            // failed fetch hides the progress dialog and says so.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this::onTokenReceived)
                    .addOnFailureListener(e -> {
                        progressDialog.hide();
                        showMessage(this, "معذرةً حدث خطأ الرجاء المحاولة مرة اخرى");
                    });
        }
    }

    /**
     * Shows why the login was not sent, in a snackbar anchored to the user id field.
     */
    private void showInputError(String message) {
        Snackbar.make(userIdInput, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Caches the token so later logins skip the fetch, then sends the request.
     */
    private void onTokenReceived(String token) {
        tokenId = token;
        prefs.edit().putString("TOKEN_ID", tokenId).apply();
        sendLoginRequest();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_login;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            attemptLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        toolbarTitle = "تسجيل الدخول";
        super.onCreate(savedInstanceState);
        userIdInput = findViewById(R.id.user_id);
        passwordInput = findViewById(R.id.password);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        // The Z values 100 and 200 draw IMG2 above IMG1.
        ViewCompat.setTranslationZ(findViewById(R.id.IMG1), 100f);
        ViewCompat.setTranslationZ(findViewById(R.id.IMG2), 200f);
        // If loading an icon fails, the fields are simply left without icons.
        try {
            Drawable ic_person = getResources().getDrawable(R.drawable.ic_person);
            Drawable ic_lock = getResources().getDrawable(R.drawable.ic_lock_black_24dp);
            userIdInput.setCompoundDrawablesWithIntrinsicBounds(ic_person, null, null, null);
            passwordInput.setCompoundDrawablesWithIntrinsicBounds(ic_lock, null, null, null);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tagged request keeps its callbacks from running against a destroyed
        // activity and its dialog.
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("LOGIN");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button reports RESULT_CANCELED, then still lets the base class handle the
            // item.
            setResult(RESULT_CANCELED);
        }
        return super.onOptionsItemSelected(item);
    }
}
