/*
 * Shows a "more games" web page as a full-screen activity and reports its lifecycle back to Unity.
 * ShowMoreGames runs on the caller's thread: it fills a template file with parameters, writes the
 * result to a cache file and starts this activity with that file's path. onCreate loads that path
 * into a WebView and exposes WebViewAdInterface to the page. Each event method hops to the UI
 * thread and then to the handler captured in ShowMoreGames, where the listener receives it tagged
 * with the static currentAdId. SetAdEventListener must run first, or events are only logged and
 * dropped.
 */
package com.calvolia.crosspromotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewMoreGames extends WebViewBase
{
    public static final String EXTRA_URL = "com.calvolia.crosspromotion.EXTRA_URL";
    /**
     * Bound to the looper of the thread that called ShowMoreGames (main looper if it has none), so
     * listener calls run on that thread. Before ShowMoreGames runs it is null; the resulting
     * exception is caught in callUnityCallback.
     */
    private static Handler unityHandler;
    private WebView webView = null;
    private WebViewMoreGames moreGamesClass = null;
    protected static WebViewAdEventListener callbackHandler;
    /**
     * Calls the page's handleBackGesture only if it defines one, so the page decides what back
     * does.
     */
    private static final String HandleBackGesture = "javascript:if(typeof handleBackGesture === 'function') { handleBackGesture(); }";

    private static final String TAG = "WebViewMoreGames";

    /**
     * Static, so the launcher and the activity instance share it; "none" means no ad is active.
     */
    private static String currentAdId = "none";

    public static void SetAdEventListener(WebViewAdEventListener inCallback) {
        callbackHandler = inCallback;
    }

    public static void ShowMoreGames(final String inAdId, final String inPageSpecPath, String inParams) {
        orientation = UnityPlayer.currentActivity.getRequestedOrientation();
        unityHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        Log.i(TAG, "Unity thread id " + Thread.currentThread().getId());

        currentAdId = inAdId;
        Log.i(TAG, "Want to open webview for " + inPageSpecPath);

        try {
            String entirePage = getStringFromFile(inPageSpecPath);
            // inParams must be a JSON object. A null or malformed value throws and ends in the
            // catch below.
            JSONObject jsonParams = new JSONObject(inParams.trim());
            JSONArray jsonParamKeys = jsonParams.names();
            // names() is null for an empty params object
            if (jsonParamKeys != null) {
                for (int i = 0; i < jsonParamKeys.length(); ++i) {
                    String key = jsonParamKeys.getString(i);
                    String value = jsonParams.getString(key);
                    // Replaces every literal occurrence of the key: params {"{{title}}":"Fun"}
                    // turn "<h1>{{title}}</h1>" into "<h1>Fun</h1>". Keys apply in names() order,
                    // so a value that contains a later key is replaced as well.
                    entirePage = entirePage.replace(key, value);
                }
            }

            Log.i(TAG, "EntirePage: " + entirePage);

            String fileUri = writeStringToFile(entirePage);
            Intent openWebviewIntent = new Intent(UnityPlayer.currentActivity, WebViewMoreGames.class);
            openWebviewIntent.putExtra(WebViewMoreGames.EXTRA_URL, fileUri);
            UnityPlayer.currentActivity.startActivity(openWebviewIntent);
        } catch (Exception ex) {
            Log.i(TAG, "MoreGames error! " + ex.getLocalizedMessage());
            currentAdId = "none";
            callUnityCallback(inAdId, "shown", "false");
        }
    }

    /**
     * With no listener the event is dropped. Otherwise it is queued on unityHandler and runs
     * later, not within this call.
     */
    private static void callUnityCallback(final String adId, final String action, final String value) {
        try {
            if (callbackHandler != null) {
                unityHandler.post(new Runnable() {
                    public void run() {
                        Log.i(TAG, "Callback to Unity called on thread id " + Thread.currentThread().getId());
                        callbackHandler.OnAdEventReceived(adId, action, value);
                    }
                });
            } else {
                Log.i(TAG, "No event listener, aborting");
            }
        }catch (Exception ex) {
            Log.i(TAG, "Some Exception: " + ex.getLocalizedMessage());
        }
    }

    public static String writeStringToFile(String data) throws Exception
    {
        File partialFile = new File(UnityPlayer.currentActivity.getCacheDir(), "interstitial.html");
        FileOutputStream writer = new FileOutputStream(partialFile);

        try {
            // getBytes uses the platform default charset.
            writer.write(data.getBytes());
        }
        finally {
            writer.close();
        }

        return partialFile.getAbsolutePath();
    }

    /**
     * Abort and final close both report "hidden"/"false"; only a temporary close reports "true".
     */
    public void OnAdAbort() {
        callUnityCallbackOnUiThread(currentAdId, "hidden", "false");
    }

    public void OnAdClicked(String url) {
        callUnityCallbackOnUiThread(currentAdId, "click", url);
    }

    public void OnAdClosed() {
        callUnityCallbackOnUiThread(currentAdId, "hidden", "false");
    }

    public void OnAdClosedTemporarily() {
        callUnityCallbackOnUiThread(currentAdId, "hidden", "true");
    }

    public void OnAdExecuted(boolean success) {
        if (success) {
            callUnityCallbackOnUiThread(currentAdId, "shown", "true");
        } else {
            callUnityCallbackOnUiThread(currentAdId, "shown", "false");
        }
    }

    public void OnImpression(String type) {
        callUnityCallbackOnUiThread(currentAdId, "impression", type);
    }

    /**
     * The UI-thread hop comes first, then callUnityCallback reposts to the Unity thread, so
     * delivery takes two queued steps.
     */
    protected void callUnityCallbackOnUiThread(final String adId, final String action, final String value) {
        Log.i(TAG, "WebViewMoreGames sending message to unity, " + adId + " eventID " + action + " data " + value);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callUnityCallback(adId, action, value);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly while a WebView exists; only the page's script
        // can react.
        if (webView != null) {
            webView.loadUrl(HandleBackGesture);
        } else {
            // if we for some reason missing the webview object, leave the
            // implementation to super class
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        moreGamesClass = this;
        Intent callingIntent = getIntent();
        
        // cancel call, if there is no calling intent or the page path is missing
        if (callingIntent == null
                || !callingIntent.hasExtra(EXTRA_URL)) {
            Log.e(TAG, "No calling intent or missing params");
            return;
        }

        try {
            // Resolved by name from the host app's resources. A missing layout yields 0, inflate
            // throws, and the catch reports a failed show.
            int layout = getResources().getIdentifier("adlayout", "layout", getPackageName());
            setContentView((RelativeLayout) LayoutInflater.from(this).inflate(layout, null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            enterImmersiveMode();

            webView = (WebView)findViewById(R.id.webAd);
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    // Blank loads are skipped so they never count as a successful show.
                    if(url.equals("about:blank"))
                        return;
                    
                    // Builds a webkit.messageHandlers.callback object pointing at
                    // AndroidWebInterface, so page script using that messaging style reaches the
                    // Java interface.
                    webView.loadUrl("javascript:var webkit = {};var prop = {};prop['callback'] = AndroidWebInterface;webkit['messageHandlers'] = prop;");
                    webView.loadUrl("javascript:setSystemMute(false);");
                    // Sent each time a non-blank page finishes loading.
                    OnAdExecuted(true);
                }

                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.i(TAG, "onReceivedError " + errorCode + " description " + description);
                    OnAdExecuted(false);
                    // finish() leads to onDestroy, which also sends "hidden"/"false" after this
                    // "shown"/"false".
                    finish();
                }

                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Render process associated with this WebView has crashed
                    Log.e(TAG, "onRenderProcessGone: " + detail.toString());

                    OnAdExecuted(false);

                    // Make sure to perform a cleanup and free up the reference if its the crashed webView
                    if(view != null) {
                      view.destroy();
                    }

                    finish();

                    // Mark this as handled
                    return true;

                }
            });
        }
        catch(Exception ex) {
            Log.e(TAG, "Webview failed to load: " + ex.getLocalizedMessage());
            OnAdExecuted(false);
            finish();
            return;
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        WebViewAdInterface webAdInterface = new WebViewAdInterface(this);
        webView.addJavascriptInterface(webAdInterface, "AndroidWebInterface");
        webView.loadUrl("file://" + callingIntent.getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }

        super.onDestroy();
        // adId is read before the reset below, so the hidden event carries the ad that just ended.
        callUnityCallbackOnUiThread(currentAdId, "hidden", "false");
        currentAdId = "none";
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            // The WebView pauses and resumes together with the activity.
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
