/*
 * Runs the app for viewing, not checking: the seeded ApiStandIn server starts, StreamScreenTest's
 * helpers open and render the list, each visible row is printed with its like state, and the last
 * frame is saved as a PNG; no user.info is written here.
 */
package com.calromex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calromex.model.ProductExtended;
import com.calromex.stub.ApiStandIn;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the host's part of a run for a person (mvn -q test -Dtest=AppStart). Starts the API
 * stand-in, launches MainActivity under Robolectric, prints the rows on screen and saves the screen
 * as target/stream.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void run() throws Exception
	{
		ApiStandIn standIn = new ApiStandIn(true);
		try
		{
			ListView list = StreamScreenTest.launch();
			View screen = list.getRootView();
			// the photos arrive, and fade in from their first drawing on
			for (int i = 0; i < 30; i++)
			{
				// Each round draws a frame, moves the main looper on 100 ms and sleeps 20 ms for
				// Ion's background loads; 30 rounds cover about 3 s of looper time.
				StreamScreenTest.shot(screen);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			for (int i = 0; i < list.getChildCount(); i++)
			{
				ProductExtended item = (ProductExtended) list.getAdapter().getItem(i);
				System.out.println(StreamScreenTest.text(list.getChildAt(i), R.id.example_row_tv_title) + " | "
						+ StreamScreenTest.text(list.getChildAt(i), R.id.row_nbrbonneaffaire) + " likes | "
						+ (item.isBonneAffaire() ? "liked" : "not liked"));
			}
			try (FileOutputStream out = new FileOutputStream("target/stream.png"))
			{
				StreamScreenTest.shot(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved as target/stream.png");
		}
		finally
		{
			// Stopping in finally frees the port even when the run fails.
			standIn.stop();
		}
	}
}
