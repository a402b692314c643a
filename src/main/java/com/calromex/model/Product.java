/*
 * Product is a listing record that Gson maps to and from JSON, plus helpers that fetch product
 * lists from the server and keep small JSON caches in app-private files. Each list-fetching method
 * builds a URL on the R.string.lien base and sends an HTTP POST. It parses the reply as a JSON
 * array of ProductExtended objects, then parses it a second time to set each item's user and
 * category by index. readFile and writeFile are shared by all caching: products.info holds locally
 * added products, stream.info the last stream reply, and laststream.info the id of that reply's
 * first item. readFile returns "0" for a missing file, so callers treat short content as nothing
 * stored.
 */
package com.calromex.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calromex.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Product {
	/**
	 * Type selectors for getUserProducts: 0 picks the user's own stream, 1 streamuseraction with
	 * action=0, 2 with action=1; any other value leaves the URL as an empty string.
	 */
	public static int USER_PRODUCTS = 0;
	public static int BONNE_AFFAIRE = 1;
	public static int JE_LAI = 2;
	
	/**
	 * Gson reads and writes these fields by name, so renaming one changes the JSON key used in the
	 * cache files and expected in server replies.
	 */
	protected int id;
	protected boolean owner;
	protected String title;
	protected double price;
	protected String currency;
	protected String by;
	protected String adress;
	protected double latitude;
	protected double longitude;
	protected String description;
	protected String photo;
	protected int quality = 0;
	protected int visiblity = 0;
	protected int views = 0;
	protected Category category;
	protected User user;
	/**
	 * Every Gson built in this class with setDateFormat writes and reads this through the
	 * yyyy-MM-dd'T'HH:mm:ssZ pattern; setNow fills it with the current time.
	 */
	protected Date date;
	
	/**
	 * Uses a default Gson, so date is written in Gson's default date form, not the
	 * yyyy-MM-dd'T'HH:mm:ssZ pattern the other methods use.
	 */
	public String toJSON(){
		Gson jsonGson = new Gson();
		return jsonGson.toJson(this);
	}
	
	
	/**
	 * Appends p to the list stored in products.info and rewrites the whole file. A missing file
	 * reads as "0" and an empty one as "", both shorter than two characters, so either is replaced
	 * by an empty list first. No id check is made, so adding the same product twice stores two
	 * entries.
	 */
	public void addProduct(Context c, Product p){
		//add
		Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		
		String jsonOutput = readFile("products.info", c);
		Type listType = new TypeToken<List<Product>>() {}.getType();
		
		if(jsonOutput.length()<2){
			jsonOutput = jsonGson.toJson(new ArrayList<Product>());
		}
		
		List<Product> inProducts = jsonGson.fromJson(jsonOutput, listType );
		
		inProducts.add(p);
		
		jsonOutput = jsonGson.toJson(inProducts);		
		writeFile("products.info", jsonOutput, c);
	}
	
	/**
	 * Drops every stored entry whose id equals p's id, so duplicates left by addProduct all go at
	 * once; if none match, the file is rewritten with the same list.
	 */
	public void removeProduct(Context c, Product p){
		Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		
		String jsonOutput = readFile("products.info", c);
		Type listType = new TypeToken<List<Product>>() {}.getType();
		
		if(jsonOutput.length()<2){
			jsonOutput = jsonGson.toJson(new ArrayList<Product>());
		}
		
		List<Product> inProducts = jsonGson.fromJson(jsonOutput, listType );
		
		// Removal goes through the iterator so the list can shrink while it is walked; calling
		// inProducts.remove inside this loop would throw ConcurrentModificationException.
		Iterator<Product> it = inProducts.iterator();
		while(it.hasNext()){
			if(it.next().getId()==p.getId()){
				it.remove();
			}
		}
		
		jsonOutput = jsonGson.toJson(inProducts);		
		writeFile("products.info", jsonOutput, c);
	}
	
	/**
	 * Reads products.info as ProductExtended items; fields absent from the stored JSON keep their
	 * defaults, so the action flags read false and the counts 0 when they were not written. A
	 * missing or empty file gives an empty list.
	 */
	public List<ProductExtended> getLocalProducts(Context c){
		Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

		String jsonOutput = readFile("products.info", c);
		List<ProductExtended> products  = new ArrayList<ProductExtended>();
		
		if(jsonOutput.length()<2){
			return products;
		}
		else{
			Type listType = new TypeToken<ArrayList<ProductExtended>>() {}.getType();				
			products = jsonGson.fromJson(jsonOutput, listType);
			
			return products;
		}
	}
	
	/**
	 * Returns the user's stream using stream.info as a cache and laststream.info as a marker. With
	 * no usable cache it asks for last=new. Otherwise it sends the stored marker id, and the
	 * server either replies "uptodate", so the cached text is parsed again, or sends a new array
	 * that replaces both files. Connection and host-lookup failures fall back to the cached text.
	 */
	public List<ProductExtended> getLastProducts(Context c) {
		List<ProductExtended> products  = new ArrayList<ProductExtended>();
		Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

		String jsonOutput = readFile("stream.info", c);
		String productStreamUser = c.getResources().getString(R.string.lien) + "api/product/stream?user=";
		Type listType = new TypeToken<ArrayList<ProductExtended>>() {}.getType();
			
		try { 

				HttpClient httpclient = new DefaultHttpClient(); 
				User user = new User();
				user.loadData(c);
				
				// Fewer than five characters counts as no cache: "0" from a missing file (length
				// 1) and "[]" (length 2) both lead to last=new.
				if(jsonOutput.length()<5){
					HttpPost httppost = new HttpPost(productStreamUser + user.getId() + "&last=new");
					
					HttpResponse response = httpclient.execute(httppost);
					// The response from the server (in the form of a string)
					String reponse = EntityUtils.toString(response.getEntity()); 
					
					// The reply is parsed twice: Gson builds the ProductExtended list, and the raw
					// JsonArray supplies each element's user and category, set on products.get(i);
					// this pairing relies on both parses keeping the same order and size.
					JsonParser parser = new JsonParser();
					JsonArray array = parser.parse(reponse).getAsJsonArray();
					
					products = jsonGson.fromJson(reponse, listType);
				
					for(int i=0; i<array.size();i++){
						User u = jsonGson.fromJson(array.get(i).getAsJsonObject().get("user"), User.class);
						products.get(i).setUser(u);
						
						Category cat = jsonGson.fromJson(array.get(i).getAsJsonObject().get("category"), Category.class);
						products.get(i).setCategory(cat);
					}
					
					// stream.info is written before the marker. An empty array writes no marker,
					// and its "[]" in stream.info asks last=new again on the next call.
					writeFile("stream.info", reponse, c);
					// products.get(0) is the first item in the reply; its id becomes the value
					// sent as last= on the next call.
					if(!products.isEmpty())
						writeFile("laststream.info","" + products.get(0).getId(),c);
					
					return products;
				}
				else{
					// The marker is the raw text of laststream.info; if that file is missing,
					// readFile gives "0" and last=0 is sent.
					HttpPost httppost = new HttpPost(productStreamUser + user.getId() + "&last=" + this.readFile("laststream.info", c));
					
					HttpResponse response = httpclient.execute(httppost);
					// The response from the server (in the form of a string)
					String reponse = EntityUtils.toString(response.getEntity()); 
					Log.e("URL",productStreamUser + user.getId() + "&last=" + this.readFile("laststream.info", c));
					// An "uptodate" reply rebuilds the list from jsonOutput, the cached
					// stream.info text, with the same user and category pass; no file is written.
					if(reponse.equals("uptodate")){
						products = new ArrayList<ProductExtended>();
						
						JsonParser parser = new JsonParser();
						JsonArray array = parser.parse(jsonOutput).getAsJsonArray();
						products = jsonGson.fromJson(jsonOutput, listType);

						for(int i=0; i<array.size();i++){

							User u = jsonGson.fromJson(array.get(i).getAsJsonObject().get("user"), User.class);
							products.get(i).setUser(u);
							
							Category cat = jsonGson.fromJson(array.get(i).getAsJsonObject().get("category"), Category.class);
							products.get(i).setCategory(cat);
						}
						
						return products;
					}
					else if(reponse.equals("error")){
						
					}
					else{
						// Any other reply is taken as a fresh array: it replaces stream.info and,
						// when it is not empty, the marker.
						products = new ArrayList<ProductExtended>();
						
						JsonParser parser = new JsonParser();
						JsonArray array = parser.parse(reponse).getAsJsonArray();
						products = jsonGson.fromJson(reponse, listType);
						
						for(int i=0; i<array.size();i++){
							User u = jsonGson.fromJson(array.get(i).getAsJsonObject().get("user"), User.class);
							products.get(i).setUser(u);
							
							Category cat = jsonGson.fromJson(array.get(i).getAsJsonObject().get("category"), Category.class);
							products.get(i).setCategory(cat);
						}
												
						writeFile("stream.info",reponse,c);
						if(!products.isEmpty())
							writeFile("laststream.info","" + products.get(0).getId(),c);
						
						return products;
					}
				}
				
			} catch (UnsupportedEncodingException e) {
				Log.e("ERROR", e.toString());
			} catch (ClientProtocolException e) {
				Log.e("ERROR", e.toString());
			} catch (HttpHostConnectException e){
				// On a failed connection the cached text is returned if it has at least two
				// characters, so "0" from a missing file gives an empty list; these items come
				// from Gson alone, without the separate user and category pass.
				products  = new ArrayList<ProductExtended>();
				if(jsonOutput.length()>1)
					products = jsonGson.fromJson(jsonOutput, listType);
				
				return products;
			} catch (UnknownHostException e){
				products  = new ArrayList<ProductExtended>();
				if(jsonOutput.length()>1)
					products = jsonGson.fromJson(jsonOutput, listType);
				
				return products;
			} catch (IOException e) {
				Log.e("ERROR", e.toString());
			} catch (IllegalStateException | JsonParseException e) {
				Log.e("ERROR", e.toString());
			}

			// This is reached after an "error" or other non-array reply, or a logged exception, and
			// returns the empty list made at the top.
			return products;

	}

	/**
	 * Fetches products from streamload for the given date. The date is sent in the same pattern
	 * Gson uses, in local time with a numeric zone such as +0100, URL-encoded. Returns an empty list
	 * on network failure, and nothing is cached.
	 */
	public List<ProductExtended> getLoadProducts(Date date, Context c) {
		List<ProductExtended> products  = new ArrayList<ProductExtended>();
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
		
		String productStreamloadUser = c.getResources().getString(R.string.lien) + "api/product/streamload?user=";
		
			try { 
				User user = new User();
				user.loadData(c);
				
				Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
				HttpClient httpclient = new DefaultHttpClient();
				Log.e("MORE",productStreamloadUser + user.getId() + "&date=" + sdf.format(date));
				// The log above shows the date before encoding; here the formatted date is
				// URL-encoded, so a zone such as +0100 is sent as %2B0100 and each ':' as %3A.
				HttpPost httppost = new HttpPost(productStreamloadUser + user.getId() + "&date=" + URLEncoder.encode(sdf.format(date), "UTF-8"));
				
				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				// The response from the server (in the form of a string)
				
				String reponse = EntityUtils.toString(response.getEntity()); 
				Log.e("REPONSE",reponse);
				Type listType = new TypeToken<ArrayList<ProductExtended>>() {}.getType();
				
				JsonParser parser = new JsonParser();
				
				JsonArray array = parser.parse(reponse).getAsJsonArray();
				
				products = jsonGson.fromJson(reponse, listType);
				
				// Same two-pass parse as getLastProducts: user and category are set on each item
				// by index.
				for(int i=0; i<array.size();i++){
					User u = jsonGson.fromJson(array.get(i).getAsJsonObject().get("user"), User.class);
					products.get(i).setUser(u);
					
					Category cat = jsonGson.fromJson(array.get(i).getAsJsonObject().get("category"), Category.class);
					products.get(i).setCategory(cat);
				}
				
				return products; 
				
			} catch (UnsupportedEncodingException e) {
				Log.e("ERROR", e.toString());
			} catch (ClientProtocolException e) {
				Log.e("ERROR", e.toString());
			} catch (UnknownHostException e){
				Log.e("ERROR", e.toString());
			} catch (IOException e) {
				Log.e("ERROR", e.toString());
			} catch (IllegalStateException | JsonParseException e) {
				Log.e("ERROR", e.toString());
			}

			return products;

	}

	/**
	 * Fetches products for a given user id, choosing the endpoint from type; unlike the stream
	 * methods it reads and writes no cache, and a logged failure returns the empty list.
	 */
	public List<ProductExtended> getUserProducts(int type, int user, Context context){
		List<ProductExtended> products  = new ArrayList<ProductExtended>();
		String url = "";
		
		try { 
			if(type==Product.USER_PRODUCTS){
				url = context.getResources().getString(R.string.lien) + "api/product/streamuser?id=" + user;
			}
			else if(type==Product.BONNE_AFFAIRE){
				url = context.getResources().getString(R.string.lien) + "api/product/streamuseraction?id=" + user + "&action=0";
			}
			else if(type==Product.JE_LAI){
				url = context.getResources().getString(R.string.lien) + "api/product/streamuseraction?id=" + user + "&action=1";
			}
			
			Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// The response from the server (in the form of a string)
			
			String reponse = EntityUtils.toString(response.getEntity()); 
			
			Type listType = new TypeToken<ArrayList<ProductExtended>>() {}.getType();
			
			JsonParser parser = new JsonParser();
			
			JsonArray array = parser.parse(reponse).getAsJsonArray();
			
			products = jsonGson.fromJson(reponse, listType);
			
			for(int i=0; i<array.size();i++){
				User u = jsonGson.fromJson(array.get(i).getAsJsonObject().get("user"), User.class);
				products.get(i).setUser(u);
				
				Category cat = jsonGson.fromJson(array.get(i).getAsJsonObject().get("category"), Category.class);
				products.get(i).setCategory(cat);
			}
			
			return products; 
			
		} catch (UnsupportedEncodingException e) {
			Log.e("ERROR", e.toString());
		} catch (ClientProtocolException e) {
			Log.e("ERROR", e.toString());
		} catch (UnknownHostException e){
			Log.e("ERROR", e.toString());
		} catch (IOException e) {
			Log.e("ERROR", e.toString());
		} catch (IllegalStateException | JsonParseException e) {
			Log.e("ERROR", e.toString());
		}

		return products;
		
	}
	
	/**
	 * Reads two counts from a reply like "12_3", giving ["12", "3"]. On network failure or a reply
	 * without "_" the list is empty, so callers should check its size.
	 */
	public ArrayList<String> getNbrUserAction(int user, Context context){
		ArrayList<String> numbers = new ArrayList<String>();
		String url = context.getResources().getString(R.string.lien) + "api/product/nbruseraction?id=" + user;
		
		try { 
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			
			HttpResponse response = httpclient.execute(httppost);
			String reponse = EntityUtils.toString(response.getEntity()); 
			
			// Only the first two parts are kept, so "12_3_7" also yields ["12", "3"].
			String[] tokens = reponse.split("_");
			if(tokens.length>1){
				numbers.add(tokens[0]);
				numbers.add(tokens[1]);
			}
			
			// split returns at least one element, so tokens[0] exists even for an empty reply.
			Log.e("NUMBERS",""+tokens[0]);
			
		} catch (UnsupportedEncodingException e) {
			Log.e("ERROR", e.toString());
		} catch (ClientProtocolException e) {
			Log.e("ERROR", e.toString());
		} catch (UnknownHostException e){
			Log.e("ERROR", e.toString());
		} catch (IOException e) {
			Log.e("ERROR", e.toString());
		}
		
		return numbers;
	}
	
	
	/**
	 * Fetches one page of discover products for category categ at offset current for the stored
	 * user, with no caching; failures are logged and give an empty list.
	 */
	public List<ProductExtended> getDiscoverProducts(int current, int categ, Context context){
		List<ProductExtended> products  = new ArrayList<ProductExtended>();
		User user = new User();
		user.loadData(context);
		String url = context.getResources().getString(R.string.lien) + "api/product/streamdiscover?cat=" + categ + "&offset=" + current + "&user=" + user.getId();
		
		Log.e("DISCOVER",url);
		
		try { 
			
			Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// The response from the server (in the form of a string)
			
			String reponse = EntityUtils.toString(response.getEntity()); 
						
			Type listType = new TypeToken<ArrayList<ProductExtended>>() {}.getType();
			
			JsonParser parser = new JsonParser();
			
			JsonArray array = parser.parse(reponse).getAsJsonArray();
			
			products = jsonGson.fromJson(reponse, listType);
			
			for(int i=0; i<array.size();i++){
				User u = jsonGson.fromJson(array.get(i).getAsJsonObject().get("user"), User.class);
				products.get(i).setUser(u);
				
				Category cat = jsonGson.fromJson(array.get(i).getAsJsonObject().get("category"), Category.class);
				products.get(i).setCategory(cat);
			}
			
			return products; 
			
		} catch (UnsupportedEncodingException e) {
			Log.e("ERROR", e.toString());
		} catch (ClientProtocolException e) {
			Log.e("ERROR", e.toString());
		} catch (UnknownHostException e){
			Log.e("ERROR", e.toString());
		} catch (IOException e) {
			Log.e("ERROR", e.toString());
		} catch (IllegalStateException | JsonParseException e) {
			Log.e("ERROR", e.toString());
		}

		return products;
		
	}
	
	/**
	 * Decodes product-<id>.jpg from the root of external storage, so id 42 reads product-42.jpg;
	 * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
	 */
	public Bitmap getThumbnail(){
		File sdCardDirectory  = Environment.getExternalStorageDirectory();
		File image = new File(sdCardDirectory, "product-"+id+".jpg");
		
		return BitmapFactory.decodeFile(image.getAbsolutePath());
	}

	/**
	 * Replaces the whole app-private file with text, since MODE_PRIVATE overwrites rather than
	 * appends. Bytes use the platform default charset, the same one readFile decodes with.
	 * Failures show a short Toast instead of throwing, so callers get no sign that the write
	 * failed.
	 */
	protected void writeFile(String file, String text,Context c){
		FileOutputStream fos;
		try {
			fos = c.openFileOutput(file, Context.MODE_PRIVATE);
			
			fos.write(text.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
            Toast.makeText(c, "ERROR: can't open file", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(c, "ERROR: can't write file", Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Returns the file's lines joined with no separator, which leaves JSON content intact since
	 * line breaks are only whitespace there. A missing or unreadable file returns the
	 * one-character "0"; callers compare lengths against 2 or 5 rather than testing for it.
	 */
	protected String readFile(String file, Context c){
		StringBuilder json = new StringBuilder();

		try {
			String line;
			BufferedReader reader;

			FileInputStream fis = c.openFileInput(file);
			reader = new BufferedReader(new InputStreamReader(fis));


			while ((line = reader.readLine()) != null) {
				json.append(line);
			}

			fis.close();

			return json.toString();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "0";
		} catch (IOException e) {
			e.printStackTrace();
			return "0";
		}
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	/**
	 * Returns title with HTML markup removed and entities decoded by Html.fromHtml, so "A &amp; B"
	 * reads as "A & B"; ProductExtended.loadData copies the raw field instead.
	 */
	public String getTitle() {
		return Html.fromHtml(title).toString();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double d) {
		this.price = d;
	}

	/**
	 * Maps the stored code to a display symbol: "EUR" gives the euro sign, "USD" "$", "MAD" "DH",
	 * and any other code is returned as stored; ProductExtended.loadData reads the field directly,
	 * so the code, not the symbol, is copied.
	 */
	public String getCurrency() {
		if(currency.equals("EUR")){
			return '\u20ac'+"";
		}
		else if(currency.equals("USD")){
			return "$";
		}
		else if(currency.equals("MAD")){
			return "DH";
		}
		else{
			return currency;
		}
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getVisiblity() {
		return visiblity;
	}

	public void setVisiblity(int visiblity) {
		this.visiblity = visiblity;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public Category getCategory() {
		return category;
	}


	public void setCategory(Category category) {
		this.category = category;
	}

	public User getUser() {
		return user;
	}


	public void setUser(User user) {
		this.user = user;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setNow(){
		this.date = new Date();
	}
	
	
	/**
	 * Fetches one page of the stream at offset current. The first page (offset 0) overwrites
	 * stream.info, the cache getLastProducts uses, without touching laststream.info.
	 */
	public List<ProductExtended> getStreamProducts(int current, Context context){
		
		Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		Type listType = new TypeToken<ArrayList<ProductExtended>>() {}.getType();
		
		String jsonOutput = readFile("stream.info", context);
		List<ProductExtended> products  = new ArrayList<ProductExtended>();
		User user = new User();
		user.loadData(context);
		
		String url = context.getResources().getString(R.string.lien) + "api/product/stream?offset=" + current + "&user=" + user.getId();
		
		Log.e("DISCOVER",url);
		
		try { 
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// The response from the server (in the form of a string)
			
			String reponse = EntityUtils.toString(response.getEntity()); 
			
			JsonParser parser = new JsonParser();
			
			JsonArray array = parser.parse(reponse).getAsJsonArray();
			
			products = jsonGson.fromJson(reponse, listType);
			
			for(int i=0; i<array.size();i++){
				User u = jsonGson.fromJson(array.get(i).getAsJsonObject().get("user"), User.class);
				products.get(i).setUser(u);
				
				Category cat = jsonGson.fromJson(array.get(i).getAsJsonObject().get("category"), Category.class);
				products.get(i).setCategory(cat);
			}
			
			// Only page 0 is written to stream.info, so later pages never replace the cached first
			// page.
			if(current==0)
				writeFile("stream.info",reponse,context);
			
			return products; 
			
		} catch (UnsupportedEncodingException e) {
			Log.e("ERROR", e.toString());
		} catch (ClientProtocolException e) {
			// ClientProtocolException, UnknownHostException and other IOExceptions all return the
			// cached stream.info list, whatever offset was asked for; "0" from a missing file
			// gives an empty list.
			products  = new ArrayList<ProductExtended>();
			if(jsonOutput.length()>1)
				products = jsonGson.fromJson(jsonOutput, listType);
			return products;
		} catch (UnknownHostException e){
			products  = new ArrayList<ProductExtended>();
			if(jsonOutput.length()>1)
				products = jsonGson.fromJson(jsonOutput, listType);
			return products;
		} catch (IOException e) {
			products  = new ArrayList<ProductExtended>();
			if(jsonOutput.length()>1)
				products = jsonGson.fromJson(jsonOutput, listType);
			return products;
		} catch (IllegalStateException | JsonParseException e) {
			Log.e("ERROR", e.toString());
		}

		return products;
		
	}
}
