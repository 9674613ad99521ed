/*
 * Base activity for web pages. On creation it applies a shared static orientation, and it gives
 * subclasses a whole-file reader and an immersive full-screen mode.
 */
package com.calvolia.crosspromotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Full-screen activity for web pages, shown in the orientation of the activity that opened it.
 */
public class WebViewBase extends Activity
{
    /**
     * Shared by every instance and read only in onCreate. Set it before the activity starts; a
     * later change does not affect a running activity.
     */
    protected static int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(orientation);
    }

    protected static String getStringFromFile(String path) throws Exception
    {
        // Reads the whole file into memory and decodes it as UTF-8. A missing or unreadable file
        // throws to the caller.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    protected void enterImmersiveMode()
    {
        // The sticky immersive flags hide the status and navigation bars, which come back briefly
        // on a swipe. The layout flags lay the content out as if the bars were absent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
