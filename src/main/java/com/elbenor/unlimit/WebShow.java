/*
 * Activity that shows a bundled HTML page with JavaScript enabled; its back button simply finishes
 * it.
 */
package com.elbenor.unlimit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

public class WebShow extends Activity
{
	private ImageButton backButton;
	private WebView webView;

	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_show);
		
		backButton = (ImageButton) findViewById(R.id.imageButtonMoreWebShowBack);
		
		webView = (WebView) findViewById(R.id.MoreWebShow);
	
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}});
		
		webView.getSettings().setJavaScriptEnabled(true);   
		
		webView.loadUrl("file:///android_asset/HowToAlexa.htm");
	}
}
