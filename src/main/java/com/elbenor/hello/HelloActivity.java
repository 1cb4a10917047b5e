/*
 * Shows a splash layout with no title bar and closes itself after 500 ms: onCreate posts
 * finishRunnable to a Handler made on the main thread, and the runnable calls finish().
 */
package com.elbenor.hello;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import com.elbenor.unlimit.R;

public class HelloActivity extends Activity {
    Handler handler = new Handler();
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState){
        // Must come before any content is set, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        handler.postDelayed(finishRunnable, 500);
    }
}
