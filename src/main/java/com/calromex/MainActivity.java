/*
 * Loads the newest products on a worker thread, since getLastProducts can block on the server,
 * then hands them to a ProductAdapter on the UI thread.
 */
package com.calromex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.calromex.adapters.ProductAdapter;
import com.calromex.model.Product;
import com.calromex.model.ProductExtended;

import java.util.List;

/**
 * The start: loads the newest stream off the main thread and shows it one row a product.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		final ListView list = findViewById(R.id.list);
		new Thread()
		{
			@Override
			public void run()
			{
				final List<ProductExtended> products = new Product().getLastProducts(MainActivity.this);
				// Views may be changed only on the UI thread, and until this runnable runs the
				// list has no rows.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						list.setAdapter(new ProductAdapter(MainActivity.this, products));
					}
				});
			}
		}.start();
	}
}
