/*
 * Displays one product full screen from the launching intent's extras: Ion fetches the photo URL
 * asynchronously into the image view, and ArabicUtilities shapes the title before it is set.
 */
package com.calromex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.calromex.utils.ArabicUtilities;

/**
 * Shows a product's photo full screen with its title, as sent by ProductAdapter in the PICTURE and
 * TITLE extras.
 */
public class FullscreenActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen);

		ImageView image = findViewById(R.id.fullscreen_image);
		// Until the bitmap arrives the loading drawable shows, and a failed load leaves the error
		// drawable in place.
		Ion.with(this).load(getIntent().getStringExtra("PICTURE")).withBitmap().placeholder(R.drawable.loading_img_refresh).error(R.drawable.loading_img_error).intoImageView(image);

		TextView title = findViewById(R.id.fullscreen_title);
		title.setText(ArabicUtilities.reshape(getIntent().getStringExtra("TITLE")));
	}
}
