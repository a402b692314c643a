/*
 * Runs Product's server-backed reads against a seeded ApiStandIn server, started fresh for each
 * test with user 7 stored before it. NEWER is added partway through a test to make the stream
 * change, and post records actions straight on the server; StreamScreenTest reuses post and ids.
 */
package com.calromex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calromex.stub.ApiStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The model's server calls against the API stand-in, for the user 7 stored in user.info.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamTest
{
	/**
	 * Sorts ahead of every seeded product and has an escaped title, USD, owner 2 and category 2;
	 * its photo reuses product 4's image.
	 */
	static final String NEWER = "{\"id\": 6, \"title\": \"Robe &lt;b&gt; neuve\", \"price\": 30, \"currency\": \"USD\", "
			+ "\"photo\": \"http://localhost:8642/upload/product-4.png\", \"date\": \"2026-12-01T08:00:00+0000\", "
			+ "\"user\": {\"id\": 2}, \"category\": {\"id\": 2, \"title\": \"x\"}}";

	private final Context context = RuntimeEnvironment.getApplication();
	private final Product product = new Product();
	private ApiStandIn standIn;

	@Before
	public void start() throws Exception
	{
		standIn = new ApiStandIn(true);
		product.writeFile("user.info", "{\"id\": 7}", context);
	}

	@After
	public void stop()
	{
		standIn.stop();
	}

	static List<Integer> ids(List<? extends Product> products)
	{
		return products.stream().map(Product::getId).collect(Collectors.toList());
	}

	public static String post(String query) throws Exception
	{
		// The return value is the server's reply body, "ok" for action calls.
		return EntityUtils.toString(new DefaultHttpClient().execute(new HttpPost("http://localhost:" + ApiStandIn.PORT + "/api/product/" + query)).getEntity());
	}

	@Test
	public void lastProductsAreCachedAndRenewed()
	{
		// With no marker stored, the first page is fetched and cached in stream.info, and its
		// newest id, 5, is kept in laststream.info.
		List<ProductExtended> first = product.getLastProducts(context);
		assertEquals(Arrays.asList(5, 4, 3), ids(first));
		assertEquals(1, first.get(2).getUser().getId());
		assertEquals(3, first.get(2).getCategory().getId());
		assertEquals("5", product.readFile("laststream.info", context));
		String cached = product.readFile("stream.info", context);

		// last=5 is the newest: "uptodate", and the cache is read back
		assertEquals(Arrays.asList(5, 4, 3), ids(product.getLastProducts(context)));
		// An uptodate reply leaves the cache file untouched.
		assertEquals(cached, product.readFile("stream.info", context));
		// a later page read by offset leaves the newest stream cached
		product.getStreamProducts(3, context);
		// The offset page replaced neither the cached first page nor the marker.
		assertEquals(Arrays.asList(5, 4, 3), ids(product.getLastProducts(context)));

		standIn.add(NEWER);
		// last=5 is now stale, so a fresh first page comes back and product 3 drops off the page
		// of three.
		assertEquals(Arrays.asList(6, 5, 4), ids(product.getLastProducts(context)));
		assertEquals("6", product.readFile("laststream.info", context));

		standIn.stop();
		// With the server gone, the cached page is returned.
		List<ProductExtended> offline = product.getLastProducts(context);
		assertEquals(Arrays.asList(6, 5, 4), ids(offline));
	}

	@Test
	public void emptyStreamWritesNoMarker() throws Exception
	{
		// There is no server and no cache, so both calls must give empty lists rather than throw.
		standIn.stop();
		// no server and nothing cached yet
		assertTrue(product.getLastProducts(context).isEmpty());
		assertTrue(product.getStreamProducts(0, context).isEmpty());
		standIn = new ApiStandIn(false);
		assertTrue(product.getLastProducts(context).isEmpty());
		// An empty reply writes no marker, and readFile then gives "0".
		assertEquals("0", product.readFile("laststream.info", context));

		standIn.add(NEWER);
		// With no marker, the next fetch is a full page again, which picks up product 6.
		assertEquals(Arrays.asList(6), ids(product.getLastProducts(context)));
	}

	@Test
	public void pagesByOffsetDateAndCategory()
	{
		List<ProductExtended> first = product.getStreamProducts(0, context);
		assertEquals(Arrays.asList(5, 4, 3), ids(first));
		// Offset 3 skips the first page of PAGE = 3 and gets the last two of five.
		List<ProductExtended> second = product.getStreamProducts(3, context);
		assertEquals(Arrays.asList(2, 1), ids(second));
		assertEquals(2, second.get(0).getUser().getId());

		// Products strictly older than product 4's date: 3, 2 and 1.
		assertEquals(Arrays.asList(3, 2, 1), ids(product.getLoadProducts(first.get(1).getDate(), context)));
		assertEquals(Arrays.asList(4, 2), ids(product.getDiscoverProducts(0, 2, context)));

		// the server gone, the first page stored in stream.info comes back
		standIn.stop();
		assertEquals(Arrays.asList(5, 4, 3), ids(product.getStreamProducts(3, context)));
	}

	@Test
	public void userProductsAndActionCounts() throws Exception
	{
		post("action?user=7&product=4&action=0&flag=true");
		post("action?user=7&product=2&action=1&flag=true");
		post("action?user=7&product=1&action=0&flag=true");
		// The false flag removes user 7's like on product 1, leaving one action of each kind.
		post("action?user=7&product=1&action=0&flag=false");

		assertEquals(Arrays.asList(5, 3, 1), ids(product.getUserProducts(Product.USER_PRODUCTS, 1, context)));
		List<ProductExtended> liked = product.getUserProducts(Product.BONNE_AFFAIRE, 7, context);
		assertEquals(Arrays.asList(4), ids(liked));
		assertTrue(liked.get(0).isBonneAffaire());
		// Product 4 has one like in total, the one user 7 gave.
		assertEquals(1, liked.get(0).getNbrbonneaffaire());
		assertEquals(Arrays.asList(2), ids(product.getUserProducts(Product.JE_LAI, 7, context)));

		assertEquals(Arrays.asList("1", "1"), product.getNbrUserAction(7, context));
	}

	@Test
	public void loadDataKeepsCodeAndRawTitle()
	{
		standIn.add(NEWER);
		ProductExtended loaded = new ProductExtended();
		// Fetches product 6 by id and copies it into this object.
		loaded.loadData(context, 6);

		assertEquals(6, loaded.getId());
		assertEquals(2, loaded.getUser().getId());
		assertEquals(2, loaded.getCategory().getId());
		assertFalse(loaded.isOwner());
		assertEquals("$", loaded.getCurrency());
		assertTrue(loaded.toJSON().contains("\"currency\":\"USD\""));
		assertEquals("Robe <b> neuve", loaded.getTitle());

		// an unknown id gets "error", which leaves the product as it was
		loaded.loadData(context, 99);
		assertEquals(6, loaded.getId());
	}
}
