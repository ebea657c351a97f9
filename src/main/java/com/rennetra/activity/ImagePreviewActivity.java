/*
 * Shows a full-screen preview of the image whose path arrives in the "id_card_preview_uri" intent
 * extra. Glide loads the image, and a tap on it closes the screen.
 */
package com.rennetra.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.recode.mybenefitplace.R;

import util.AppUtils;

public class ImagePreviewActivity extends ScreenTimerActivity implements View.OnClickListener
{
    private ImageView previewImage;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // FLAG_SECURE keeps the previewed image out of screenshots and off non-secure
            // displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        LayoutInflater.from(this);
        setContentView(R.layout.image_perview);

        previewImage = findViewById(R.id.previewed_image);
        previewImage.setOnClickListener(this);

        Intent intent = getIntent();
        String pathToImage = intent.getStringExtra("id_card_preview_uri");

        // The path goes through AppUtils.toImageSource first, and the load skips the memory cache
        // while allowing disk caching.
        Glide.with(this).load(AppUtils.toImageSource(pathToImage)).diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true).into(previewImage);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared currentActivity reference that onResume set.
        currentActivity = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        currentActivity = this;
    }

    @Override
    public void onClick(final View v)
    {
        finish();
    }
}
