/*
 * ProductExtended adds to Product the user's two action flags and their counts, which Gson fills
 * from server replies by field name. loadData fetches one product by id for the stored user and
 * copies each field onto this object, taking user and category from a second parse of the same
 * reply.
 */
package com.calromex.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.calromex.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ProductExtended extends Product {
	
	/**
	 * Gson fills these by exact field name, so the lowercase names must match the JSON keys in
	 * server replies and cache files.
	 */
	protected boolean bonneaffaire;
	protected boolean jelai;
	protected int nbrbonneaffaire;
	protected int nbrjelai;
	
	public boolean isBonneAffaire() {
		return bonneaffaire;
	}
	public void setBonneAffaire(boolean bonneaffaire) {
		this.bonneaffaire = bonneaffaire;
	}
	public boolean isJelai() {
		return jelai;
	}
	public void setJelai(boolean jelai) {
		this.jelai = jelai;
	}
	public int getNbrbonneaffaire() {
		return nbrbonneaffaire;
	}
	public void setNbrbonneaffaire(int nbrbonneaffaire) {
		this.nbrbonneaffaire = nbrbonneaffaire;
	}
	
	/**
	 * The inc and dec methods change only the local count, with no bound, so decrementing at 0
	 * gives -1; nothing is sent to the server.
	 */
	public void incNbrbonneaffaire(){
		this.nbrbonneaffaire ++;
	}
	
	public void decNbrbonneaffaire(){
		this.nbrbonneaffaire --;
	}

	public int getNbrjelai() {
		return nbrjelai;
	}
	public void setNbrjelai(int nbrjelai) {
		this.nbrjelai = nbrjelai;
	}
	
	public void incJelai(){
		this.nbrjelai ++;
	}

	public void decJelai(){
		this.nbrjelai --;
	}
	
	/**
	 * Fetches product id for the stored user and copies the reply into this object. On a network
	 * error or a reply that is not a product's JSON this object is left unchanged.
	 */
	public void loadData(Context c, int id){
		Gson jsonGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
		
		try { 
			
			User us = new User();
			us.loadData(c);
			
			Log.e("URL",c.getResources().getString(R.string.lien) + "api/product/getbyid?id=" + id + "&user=" + us.getId());
			HttpClient httpclient = new DefaultHttpClient(); 
			HttpPost httppost = new HttpPost(c.getResources().getString(R.string.lien) + "api/product/getbyid?id=" + id + "&user=" + us.getId());

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			// The response from the server (in the form of a string)
			String reponse = EntityUtils.toString(response.getEntity()); 
			Log.e("REPONSE",reponse);
			
			// Parsed twice like the list methods: once into a temporary ProductExtended, and once
			// as a JsonObject from which user and category are read.
			ProductExtended p = jsonGson.fromJson(reponse, ProductExtended.class);
			
			JsonParser parser = new JsonParser();
			
			JsonObject object = parser.parse(reponse).getAsJsonObject();
			
			User u = jsonGson.fromJson(object.get("user"), User.class);
			
			Category cat = jsonGson.fromJson(object.get("category"), Category.class);
			
			// Fields are copied only after both parses succeed, so a parse exception leaves this
			// object as it was. currency and title are read directly because getCurrency and
			// getTitle return display forms, not the stored values.
			this.adress = p.getAdress();
			this.bonneaffaire = p.isBonneAffaire();
			this.by = p.getBy();
			this.category = cat;
			this.currency = p.currency;
			this.date = p.getDate();
			this.description = p.getDescription();
			this.id = p.getId();
			this.jelai = p.isJelai();
			this.latitude = p.getLatitude();
			this.longitude = p.getLongitude();
			this.nbrbonneaffaire = p.getNbrbonneaffaire();
			this.nbrjelai = p.getNbrjelai();
			this.owner = p.isOwner();
			this.photo = p.getPhoto();
			this.price = p.getPrice();
			this.quality = p.getQuality();
			this.title = p.title;
			this.user = u;
			this.views = p.getViews();
			this.visiblity = p.getVisiblity();
			
		} catch (UnsupportedEncodingException e) {
			Log.e("ERROR", e.toString());
		} catch (ClientProtocolException e) {
			Log.e("ERROR", e.toString());
		} catch (UnknownHostException e){
			Log.e("ERROR", e.toString());
		} catch (IOException e) {
			Log.e("ERROR", e.toString());
		} catch (JsonParseException e) {
			Log.e("ERROR", e.toString());
		}
		
	}
	
}
