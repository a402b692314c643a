/*
 * Binds a list of ProductExtended items to product_row views, one row per list position. getView
 * reuses recycled rows through a ViewHolder kept in the view tag and loads the photo
 * asynchronously with Ion. It also colors a heart icon by the item's liked state and attaches two
 * click handlers. Tapping the image opens FullscreenActivity with the photo and title. Tapping the
 * like button flips the item's state and count in place, posts the change from a background thread
 * through saveAction, and adds or removes the item locally through Product.
 */
package com.calromex.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atermenji.android.iconictextview.IconicFontDrawable;
import com.atermenji.android.iconictextview.icon.IconicIcon;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.calromex.FullscreenActivity;
import com.calromex.R;
import com.calromex.model.Product;
import com.calromex.model.ProductExtended;
import com.calromex.model.User;
import com.calromex.utils.ArabicUtilities;
import com.calromex.utils.PrettyDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ProductAdapter extends BaseAdapter
{
	private ProductExtended product;
	private Handler priceHandler;
	private Handler loadGifHandler;
	private ProgressDialog progressDialog;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsProfile;
	private Context context;
	private List<ProductExtended> data;
	
	/**
	 * The list is kept by reference, so getCount, getItem and the like toggles all read and change
	 * the caller's objects.
	 */
	public ProductAdapter(Context context, List<ProductExtended> data)
	{
		super();
		this.context = context;
		this.data = data;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading_img_error)
				.showStubImage(R.drawable.loading_img_refresh).showImageOnFail(R.drawable.loading_img_error)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public ProductExtended getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift whenever the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ProductExtended item = getItem(position);

		ViewHolder holder = null;

		// Rows are inflated only when there is no recycled view; the child lookups run once here
		// and are cached in the holder.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.product_row, parent, false);
			holder = new ViewHolder();

			holder.tvBonneaffaire = convertView.findViewById(R.id.txtbonneaffaire);
			// The label is set only at inflation, and recycled rows keep it.
			holder.tvBonneaffaire.setText("Like");

			holder.ivImage = convertView.findViewById(R.id.example_row_iv_image);
			holder.tvTitle = convertView.findViewById(R.id.example_row_tv_title);
			holder.ivBaIcon = convertView.findViewById(R.id.row_iv_baIcon);
			holder.btnBa = convertView.findViewById(R.id.idBonneaffaire);
			holder.nbrBonneaffaire = convertView.findViewById(R.id.row_nbrbonneaffaire);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		String productPhotoBase = context.getResources().getString(R.string.lienWebUpload) + "/product-";

		// The previous photo is cleared first so a recycled row does not briefly show another
		// product's image while Ion loads.
		holder.ivImage.setImageResource(R.drawable.loading_img);

		// Load the product photo, animating it if it is a GIF
		Ion.with(context).load(item.getPhoto()).setLogging("GIF", Log.ERROR).withBitmap().resize(312, 312).centerInside().animateGif(true).placeholder(R.drawable.loading_img_refresh).error(R.drawable.loading_img_error).intoImageView( holder.ivImage);

		IconicFontDrawable iconicFontDrawable = new IconicFontDrawable(context);
		iconicFontDrawable.setIcon(IconicIcon.HEART);

		// The color is set on every bind because a recycled row may still carry the previous
		// item's state.
		if (item.isBonneAffaire())
			iconicFontDrawable.setIconColor(Color.parseColor("#E74C3C"));
		else
			iconicFontDrawable.setIconColor(Color.parseColor("#929292"));

		holder.ivBaIcon.setBackgroundDrawable(iconicFontDrawable);

		holder.tvTitle.setText(ArabicUtilities.reshape(item.getTitle()));

		PrettyDate date = new PrettyDate(item.getDate());

		NumberFormat numFormat = NumberFormat.getNumberInstance();

		// Appending "" turns the count into a String, because an int passed to setText is read as
		// a resource id.
		holder.nbrBonneaffaire.setText(item.getNbrbonneaffaire()+"");

		final ViewHolder rowHolder = holder;

		// Listeners are replaced on each bind so they capture this position's item, not one left
		// from the row's earlier use.
		holder.ivImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent fullscreen = new Intent(context, FullscreenActivity.class);
				fullscreen.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				fullscreen.putExtra("PICTURE", item.getPhoto());
				fullscreen.putExtra("TITLE", item.getTitle());
				context.startActivity(fullscreen);

			}
		});

		// The icon, the flag and the count change right away, and nothing here depends on the
		// outcome of the request. Liking sends flag "true" and calls addProduct; unliking sends
		// "false" and calls removeProduct; both use action 0 and no price.
		holder.btnBa.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				 if (!item.isBonneAffaire())
					{
						// This drawable is the one set as the row icon's background above, so
						// recoloring it updates the visible heart.
						iconicFontDrawable.setIconColor(Color.parseColor("#E74C3C"));
						item.setBonneAffaire(true);

						item.incNbrbonneaffaire();

						saveAction(item.getId(), 0, "true",null);
						
						Product product = new Product();
						product.addProduct(context, item);
						
					}
					else
					{
						iconicFontDrawable.setIconColor(Color.parseColor("#929292"));
						item.setBonneAffaire(false);

						item.decNbrbonneaffaire();

						saveAction(item.getId(), 0, "false",null);
						Product product = new Product();
						product.removeProduct(context, item);
					}

					rowHolder.nbrBonneaffaire.setText(item.getNbrbonneaffaire()+"");
			}
		});

		return convertView;

	}
	
	
	/**
	 * Runs on a new thread because Android does not allow network calls on the main thread. The
	 * user id comes from User.loadData. For example, productId 7, action 0, flag "true" and a null
	 * price give a URL ending in "api/product/action?user=<id>&product=7&action=0&flag=true".
	 */
	private void saveAction(final int productId, final int action, final String flag, final  String price) {
		Thread worker = new Thread() {
			@Override
			public void run() {

				User user = new User();
				user.loadData(context);
				 
				HttpClient httpclient = new DefaultHttpClient();

				// The price parameter is added only when a price is given; otherwise the query
				// ends at flag.
				String priceText="";
				if(price!=null) {
					priceText="&price="+price;
				}
				String userProduct = context.getResources().getString(R.string.lien) + "api/product/action?user=";
				Log.e("PRICE", userProduct + user.getId() + "&product=" + productId + "&action="+action+"&flag="+flag+priceText);
				HttpPost httppost = new HttpPost(userProduct + user.getId() + "&product=" +productId + "&action="+action+"&flag="+flag+priceText);
				try {

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					
					// Response
					String reponse = EntityUtils.toString(response.getEntity());
					

					// The response body is only logged; nothing reads it back into the item or the
					// view.
					Log.e("REPONSE", reponse);

				} catch (final UnknownHostException | HttpHostConnectException | ClientProtocolException e1) {
					// network failures are ignored
				} catch (IOException e1) {
				}

			}
		};
		// The worker is started and never joined, so saveAction returns at once.
		worker.start();

	}
	
	

	/**
	 * Holds a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	static class ViewHolder
	{
		TextView nbrBonneaffaire;
		LinearLayout btnBa;
		TextView tvBonneaffaire;
		ImageView ivImage;
		TextView tvTitle;
		ImageView ivBaIcon;
		Button bAction1;
		Button bAction2;
		Button bAction3;
	}
}
