/*
 * Keeps only the Date it is given; the class exposes nothing else.
 */
package com.calromex.utils;

import java.util.Date;

/**
 * A product's date, kept for display.
 */
public class PrettyDate
{
	private Date date;

	public PrettyDate(Date date)
	{
		this.date = date;
	}
}
