/*
 * Holds the signed-in user's id: loadData reads user.info through Product.readFile, has Gson parse
 * it into a User, and copies that object's id over.
 */
package com.calromex.model;

import android.content.Context;

import com.google.gson.Gson;

/**
 * The signed-in user, stored as JSON in the app-private file user.info; the user objects of server
 * replies are read into this class too.
 */
public class User {
	protected int id;

	/**
	 * Copies the stored user into this object; without user.info the id stays 0.
	 */
	public void loadData(Context c){
		String jsonOutput = new Product().readFile("user.info", c);
		
		// Contents of one character or less count as no stored user; readFile must not return null
		// here, or length() throws.
		if(jsonOutput.length()>1){
			this.id = new Gson().fromJson(jsonOutput, User.class).getId();
		}
	}

	public int getId() {
		return id;
	}
}
