/*
 * Turns JSON messages posted by the page into calls on the hosting WebViewMoreGames activity. Each
 * message's action picks one activity callback, and close and abort also finish the activity.
 * Finishing is posted with runOnUiThread because JavaScript interface calls arrive off the UI
 * thread.
 */
package com.calvolia.crosspromotion;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The page's bridge, reached as webkit.messageHandlers.callback. The page posts a JSON message
 * {"action": "...", "value": "..."}: close and abort end the page, closeTemporarily hides it,
 * click carries the clicked url and impression its type.
 */
public class WebViewAdInterface
{
    private static final String TAG = "WebViewAdInterface";
    private final WebViewMoreGames activity;

    public WebViewAdInterface(WebViewMoreGames activity)
    {
        this.activity = activity;
    }

    @JavascriptInterface
    public void postMessage(String message)
    {
        Log.i(TAG, "postMessage " + message);
        try {
            JSONObject json = new JSONObject(message);
            String value = json.optString("value");
            // getString throws when "action" is missing, so such a message goes to the catch and
            // is logged rather than dispatched. optString gives an empty value when "value" is
            // absent.
            switch (json.getString("action")) {
                case "close":
                    activity.OnAdClosed();
                    activity.runOnUiThread(activity::finish);
                    break;
                case "abort":
                    activity.OnAdAbort();
                    activity.runOnUiThread(activity::finish);
                    break;
                case "closeTemporarily":
                    activity.OnAdClosedTemporarily();
                    break;
                case "click":
                    activity.OnAdClicked(value);
                    break;
                case "impression":
                    activity.OnImpression(value);
                    break;
                default:
                    Log.w(TAG, "Unknown page message " + message);
            }
        } catch (Exception ex) {
            // Bad JSON, or a callback that throws, is logged and swallowed, so no exception goes
            // back to the page.
            Log.e(TAG, "Bad page message " + message, ex);
        }
    }
}
