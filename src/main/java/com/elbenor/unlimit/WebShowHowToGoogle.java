/*
 * Works the same way as the Alexa help screen and reuses its layout,
 * activity_web_view_how_to_alexa, but loads HowToGoogle.htm from the app's assets; the back button
 * finishes the activity.
 */
package com.elbenor.unlimit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

public class WebShowHowToGoogle extends Activity {

    private WebView webView ;
    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view_how_to_alexa);

        backButton = (ImageButton)findViewById(R.id.backButton);

        webView = (WebView)findViewById(R.id.webView);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        String url = "file:///android_asset/HowToGoogle.htm";

        webView.loadUrl(url);

    }
}// end of class
