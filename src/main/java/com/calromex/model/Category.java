/*
 * Holds a category id and its title; the id-only constructor leaves the title null, so getTitle
 * then returns null.
 */
package com.calromex.model;

import com.atermenji.android.iconictextview.icon.Icon;

/**
 * A product category as the server and usercategory.txt hold it.
 */
public class Category
{
	protected int id;
	protected String title;

	public Category(int id, String title)
	{
		this.id = id;
		this.title = title;
	}

	public Category(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * A plain category has no icon; CategoryIcon gives one.
	 */
	public Icon getIcon()
	{
		return null;
	}
}
