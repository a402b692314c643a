/*
 * Tests the list screen under Robolectric against a seeded ApiStandIn server that is started
 * before each test and stopped after it, so the next test can bind the port. AppStart shares the
 * static helpers: launch waits for MainActivity's background load, pixels and shot render
 * drawables and views for colour checks, and text reads a row's labels.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calromex.adapters.ProductAdapter;
import com.calromex.model.Product;
import com.calromex.model.ProductExtended;
import com.calromex.model.StreamTest;
import com.calromex.stub.ApiStandIn;
import com.calromex.utils.ArabicUtilities;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The stream screen as the app starts it, against the API stand-in, for the user 7 stored in
 * user.info.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamScreenTest
{
	/**
	 * Only pixels exactly equal to these colours are counted, so blended edge pixels drop out;
	 * tests therefore ask for more than 20 rather than an exact total.
	 */
	static final int RED = Color.parseColor("#E74C3C");
	static final int GREY = Color.parseColor("#929292");

	private ApiStandIn standIn;

	@Before
	public void start() throws Exception
	{
		standIn = new ApiStandIn(true);
		// User.loadData reads this file, so the app acts as user 7 in every test.
		RuntimeEnvironment.getApplication().openFileOutput("user.info", Context.MODE_PRIVATE).write("{\"id\": 7}".getBytes());
	}

	@After
	public void stop()
	{
		standIn.stop();
	}

	/**
	 * Runs the main looper until the condition holds, for at most about five seconds.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Idling moves the looper's clock and runs posted work, while the real sleep gives
		// MainActivity's loader and Ion time to finish; 250 rounds of 20 ms make the five seconds.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static ListView launch() throws InterruptedException
	{
		ListView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	static int pixels(Drawable drawable, int colour)
	{
		// Renders into a fresh 48x48 bitmap, 2304 pixels in all, and counts exact matches; a
		// colour that covers a quarter of the square gives 576.
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 48, 48);
		drawable.draw(new Canvas(bitmap));
		int count = 0;
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				if (bitmap.getPixel(x, y) == colour)
					count++;
		return count;
	}

	static Bitmap shot(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowShowsTitleCountAndHeart()
	{
		ProductExtended liked = new ProductExtended();
		liked.setTitle("فستان سهرة");
		liked.setBonneAffaire(true);
		liked.setNbrbonneaffaire(4);
		ProductExtended other = new ProductExtended();
		other.setTitle("Robe d'&eacute;t&eacute;");
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		ProductAdapter adapter = new ProductAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(liked, other));

		View row = adapter.getView(0, null, parent);
		// Arabic titles appear reshaped, and the next check proves that reshaping changed the
		// text, so this comparison cannot pass trivially.
		assertEquals(ArabicUtilities.reshape("فستان سهرة"), text(row, R.id.example_row_tv_title));
		assertNotEquals("فستان سهرة", text(row, R.id.example_row_tv_title));
		assertEquals("4", text(row, R.id.row_nbrbonneaffaire));
		Drawable heart = row.findViewById(R.id.row_iv_baIcon).getBackground();
		assertTrue(pixels(heart, RED) > 20);
		assertEquals(0, pixels(heart, GREY));

		// Passing the first row back as convertView checks that a recycled row resets its title,
		// count and heart.
		row = adapter.getView(1, row, parent);
		assertEquals("Robe d'été", text(row, R.id.example_row_tv_title));
		assertEquals("0", text(row, R.id.row_nbrbonneaffaire));
		heart = row.findViewById(R.id.row_iv_baIcon).getBackground();
		assertTrue(pixels(heart, GREY) > 20);
		assertEquals(0, pixels(heart, RED));
	}

	@Test
	public void streamScreenShowsOneRowPerProduct() throws Exception
	{
		// User 9 likes product 5 directly on the server, so the count of 1 must come from all
		// users' likes, not from user 7's.
		StreamTest.post("action?user=9&product=5&action=0&flag=true");
		ListView list = launch();

		// The seeded server returns one page of PAGE = 3 products, newest first, with product 5 on
		// top.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals(ArabicUtilities.reshape("طقم عروس"), text(first, R.id.example_row_tv_title));
		assertEquals("1", text(first, R.id.row_nbrbonneaffaire));
		assertEquals("Robe d'été", text(list.getChildAt(1), R.id.example_row_tv_title));
		assertEquals("0", text(list.getChildAt(1), R.id.row_nbrbonneaffaire));

		// Ion brings product 5's photo, a green square, in place of the loading placeholder
		View photo = first.findViewById(R.id.example_row_iv_image);
		// Ion loads off the main thread, so the centre pixel is polled until the photo replaces
		// the placeholder.
		waitFor(() -> shot(photo).getPixel(photo.getWidth() / 2, photo.getHeight() / 2) == Color.rgb(46, 204, 113));
	}

	@Test
	public void likeFlipsHeartCountLocalStoreAndServer() throws Exception
	{
		// Product 5 heads the list and user 7 starts with no actions, so the first click likes it
		// and the second undoes it.
		ListView list = launch();
		View row = list.getChildAt(0);
		Product store = new Product();

		// Heart, count and local store change as soon as the click runs; only the server call
		// finishes later, so only that is awaited.
		row.findViewById(R.id.idBonneaffaire).performClick();
		assertTrue(pixels(row.findViewById(R.id.row_iv_baIcon).getBackground(), RED) > 20);
		assertEquals("1", text(row, R.id.row_nbrbonneaffaire));
		assertEquals(5, store.getLocalProducts(RuntimeEnvironment.getApplication()).get(0).getId());
		// Expected as user 7's like and je l'ai counts, in that order and as strings; "1", "0"
		// means the like reached the server.
		waitFor(() -> store.getNbrUserAction(7, RuntimeEnvironment.getApplication()).equals(Arrays.asList("1", "0")));

		row.findViewById(R.id.idBonneaffaire).performClick();
		assertTrue(pixels(row.findViewById(R.id.row_iv_baIcon).getBackground(), GREY) > 20);
		assertEquals("0", text(row, R.id.row_nbrbonneaffaire));
		assertTrue(store.getLocalProducts(RuntimeEnvironment.getApplication()).isEmpty());
		waitFor(() -> store.getNbrUserAction(7, RuntimeEnvironment.getApplication()).equals(Arrays.asList("0", "0")));
	}

	@Test
	public void photoOpensFullscreen() throws Exception
	{
		ListView list = launch();
		// Robolectric records the started intent instead of opening the activity, so the intent is
		// read back from the application's shadow.
		list.getChildAt(0).findViewById(R.id.example_row_iv_image).performClick();

		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://localhost:8642/upload/product-5.png", intent.getStringExtra("PICTURE"));
		assertEquals("طقم عروس", intent.getStringExtra("TITLE"));

		FullscreenActivity fullscreen = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
		assertEquals(ArabicUtilities.reshape("طقم عروس"), text(fullscreen.getWindow().getDecorView(), R.id.fullscreen_title));
	}
}
