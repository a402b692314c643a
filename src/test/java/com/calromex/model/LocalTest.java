/*
 * Checks model behaviour that needs no server: products kept in the app-private store, category
 * check marks read from usercategory.txt, currency and title display values, and thumbnails read
 * from external storage.
 */
package com.calromex.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * What the model does without a server: local products, categories, display values, thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	private static Product product(int id, String title, String currency)
	{
		Product product = new Product();
		product.setId(id);
		product.setTitle(title);
		product.setCurrency(currency);
		return product;
	}

	@Test
	public void localProductsAreAddedAndRemovedById()
	{
		Product store = new Product();
		assertTrue(store.getLocalProducts(context).isEmpty());
		store.addProduct(context, product(3, "a", "EUR"));
		store.addProduct(context, product(4, "b", "MAD"));
		// Adding id 3 again keeps a second entry, so the store behaves as a list, not a set.
		store.addProduct(context, product(3, "a", "EUR"));
		List<ProductExtended> local = store.getLocalProducts(context);
		assertEquals(Arrays.asList(3, 4, 3), StreamTest.ids(local));
		// Stored products come back as ProductExtended, and MAD is still shown as DH.
		assertEquals("DH", local.get(1).getCurrency());

		// Removal matches by id and drops both entries with id 3.
		store.removeProduct(context, product(3, "a", "EUR"));
		assertEquals(Arrays.asList(4), StreamTest.ids(store.getLocalProducts(context)));
	}

	@Test
	public void categoriesAreCheckedFromTheUserFile()
	{
		CategoryIcon categories = new CategoryIcon(0);
		// With no usercategory.txt nothing is checked, and the four-element array shows there are
		// four categories.
		for (CategoryIcon icon : categories.getAll(context))
			assertFalse(icon.isChecked());
		assertArrayEquals(new boolean[4], categories.getAllChecked(context));

		// Only ids decide the checks: the entry for id 4 has no title and still marks its icon.
		new Product().writeFile("usercategory.txt", "[{\"id\": 2, \"title\": \"x\"}, {\"id\": 4}]", context);
		List<CategoryIcon> icons = categories.getAll(context);
		// getAll(context) is in ascending id order here: index 1 holds id 2 and index 3 holds id
		// 4.
		assertEquals(4, icons.get(3).getId());
		assertTrue(icons.get(1).isChecked() && icons.get(3).isChecked());
		assertFalse(icons.get(0).isChecked() || icons.get(2).isChecked());
		assertArrayEquals(new boolean[] {false, true, false, true}, categories.getAllChecked(context));
		icons.get(3).toggleChecked();
		assertFalse(icons.get(3).isChecked());

		// getAll() runs from id 4 down, getAllChar lines up with getAllChecked
		assertEquals(4, categories.getAll().get(0).getId());
		// With getAll() descending, index 2 is id 2, which sits at index 1 in getAllChar's
		// ascending order.
		assertEquals(categories.getAll().get(2).getTitle(), categories.getAllChar()[1]);
		assertEquals("\uFEE3\uFEFC\uFE91\uFEB2", categories.getAllChar()[1]);
	}

	@Test
	public void displayValues()
	{
		// Known codes map to symbols, and an unknown code such as GBP passes through.
		assertEquals("\u20ac", product(1, "", "EUR").getCurrency());
		assertEquals("$", product(1, "", "USD").getCurrency());
		assertEquals("DH", product(1, "", "MAD").getCurrency());
		assertEquals("GBP", product(1, "", "GBP").getCurrency());
		assertEquals("Rouge \u00e0 l\u00e8vres", product(1, "Rouge &agrave; l&egrave;vres", "EUR").getTitle());
		// toJSON keeps the raw currency code, not the symbol that getCurrency shows.
		assertTrue(product(1, "Rouge &agrave; l&egrave;vres", "EUR").toJSON().contains("\"currency\":\"EUR\""));
	}

	@Test
	public void thumbnailIsReadFromExternalStorage() throws Exception
	{
		// No product-42.jpg exists yet in external storage, so getThumbnail gives null.
		assertNull(product(42, "", "EUR").getThumbnail());

		File folder = Environment.getExternalStorageDirectory();
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "product-42.jpg")))
		{
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Bitmap thumbnail = product(42, "", "EUR").getThumbnail();
		// The 8x6 size shows that the file is decoded at its own size.
		assertEquals(8, thumbnail.getWidth());
		assertEquals(6, thumbnail.getHeight());
	}
}
