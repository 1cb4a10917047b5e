package com.elbenor.unlimit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

public class WebShow extends Activity
{
	private ImageButton imageButtonMoreWebShowBack;
	private WebView MoreWebShow;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_show);
		
		imageButtonMoreWebShowBack = (ImageButton) findViewById(R.id.imageButtonMoreWebShowBack);
		
		MoreWebShow = (WebView) findViewById(R.id.MoreWebShow);
	
		imageButtonMoreWebShowBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _view) {
				finish();
			}});
		
		MoreWebShow.getSettings().setJavaScriptEnabled(true);   
		
		MoreWebShow.loadUrl("file:///android_asset/HowToAlexa.htm");
	}
}
