/*
 * Shows the privacy policy HTML page bundled in the app's assets inside a WebView with JavaScript
 * enabled. The back image closes the screen through onBackPressed.
 */
package com.video.tomp3.view.indisplayview;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.video.tomp3.R;

public class PrivacyPolicyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        WebView webView = findViewById(R.id.privacypolicyweb);
        ImageView imageViewBack = findViewById(R.id.imageViewBack);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/html/privacypolicy.html");

        imageViewBack.setOnClickListener(v -> onBackPressed());
    }
}
