/*
 * Signs the user in through an OAuth authorization page shown in a WebView, then returns the
 * outcome to the caller as an activity result. onCreate builds the authorization URL from the
 * environment's SSO URL, the client id, the encoded redirect URL and the scope. It clears cookies,
 * cache and history, shows a loading dialog and loads the page. The WebView client dismisses the
 * dialog when a page finishes and checks each navigation against the redirect URL. A match ends
 * the flow: either an error result, or a token exchange whose callback sets the result and
 * finishes.
 */
package com.galtalor.android.mss.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Login Activity with a WebView. If login is successful, will return RESULT_LOGIN_OK.
 */
public class WebLoginActivity extends AppCompatActivity {
    // Constants

    /**
     * Activity result when login was successful.
     */
    public static final int RESULT_LOGIN_OK = 20;
    /**
     * Activity result when login failed.
     */
    public static final int RESULT_LOGIN_ERROR = 21;
    /**
     * Extra to retrieve error from intent.
     */
    public static final String EXTRA_ERROR = "error";

    // Fields
    private LoadingDialog mLoadingDialog;

    // Lifecycle
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.galtalor_sdk_activity_weblogin);

        WebView webview = (WebView) findViewById(R.id.webview);
        // Stays empty if encoding throws, and the URL is then built with an empty redirect_uri.
        // UTF-8 is a charset every Java platform must support.
        String redirect_url = "";
        try {
            redirect_url = URLEncoder.encode(Galtalor.getEnv().getRedirectUrlSso(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            GaltalorLog.e("Galtalor", "Error when encoding " + Galtalor.getEnv().getRedirectUrlSso(), e);
        }
        // Only the redirect URL is percent-encoded, because it is embedded as a query value. The
        // scope is appended exactly as the environment returns it.
        String url = Galtalor.getEnv().getSsoUrl() + "/oauth/v2/auth?grant_type=authorization_code"
                + "&client_id=" + Galtalor.getClientId() + "&redirect_uri=" + redirect_url + "&response_type=code&scope=" + Galtalor.getEnv().getSSoScope();
        // Shown before loading starts and dismissed by onPageFinished in CustomWebViewClient.
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.show(getSupportFragmentManager(), "load");

        // Clearing cookies, cache and history means the sign-in page starts without state left by
        // an earlier session.
        removeAllCookies();
        webview.clearCache(true);
        webview.clearHistory();
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebViewClient(new CustomWebViewClient());
        webview.loadUrl(url);
    }

    @SuppressWarnings("deprecation")
    private void removeAllCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The null callback means removal runs without being awaited before loadUrl is called.
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Runs after every page load, including redirects inside the sign-in flow. The
            // state-loss variant avoids an exception if the activity has already saved its state.
            mLoadingDialog.dismissAllowingStateLoss();
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Deprecated overload, used below Android N; the request-based overload below handles
            // N and later. Both delegate to handleUri.
            Uri uri = Uri.parse(url);
            return handleUri(uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUri(uri);
        }

        private boolean handleUri(final Uri uri) {
            final String url = uri.toString();

            // Query parameters are left out of the log, they may carry the authorization code
            GaltalorLog.d("Galtalor", "WebView loading " + uri.buildUpon().clearQuery().build());

            // Prefix match, so the redirect URL followed by "?code=..." matches. Returning true
            // stops the WebView from loading the redirect target itself.
            boolean overrideUrl = url.startsWith(Galtalor.getEnv().getRedirectUrlSso());

            if (overrideUrl) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                String error = sanitizer.getValue("error");
                String code = sanitizer.getValue("code");

                // The code is printed only when it is empty; otherwise "<hidden>" is logged in its
                // place.
                GaltalorLog.d("Galtalor", "WebView results : error=" + error + ", code=" + (TextUtils.isEmpty(code) ? code : "<hidden>"));

                // An error parameter or a missing code ends with RESULT_LOGIN_ERROR and
                // GaltalorError.ERROR_UNAUTHORIZED. Otherwise the code is exchanged for a token, and
                // the activity finishes only when that callback runs.
                if (!TextUtils.isEmpty(error) || TextUtils.isEmpty(code)) {
                    setResult(RESULT_LOGIN_ERROR, new Intent().putExtra(EXTRA_ERROR, GaltalorError.ERROR_UNAUTHORIZED));
                    finish();
                } else {
                    Galtalor.getApi().accessToken(code, new ApiCallback<JSONObject>() {
                        @Override
                        void onResult(@Nullable final JSONObject ret, @Nullable final GaltalorError error) {
                            super.onResult(ret, error);

                            // If ret is null and error is also null, the result is still an error,
                            // but EXTRA_ERROR holds null.
                            if (ret == null || error != null) {
                                setResult(RESULT_LOGIN_ERROR, new Intent().putExtra(EXTRA_ERROR, error));
                            } else {
                                setResult(RESULT_LOGIN_OK, null);
                            }
                            finish();
                        }
                    });
                }
            }

            // returning false tells the webview to continue loading
            return overrideUrl;
        }
    }

    /**
     * Its window background is made transparent, so only the inflated loading layout shows.
     */
    public static class LoadingDialog extends DialogFragment {
        @Override
        @Nullable
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.galtalor_sdk_dialog_loading, container, false);

            // getDialog() is null when the fragment is not shown as a dialog, so the window is
            // changed only when both the dialog and its window exist.
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            return view;
        }
    }
}
