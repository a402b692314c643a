// Stand-in for the iconictextview library, which no registry serves: only what the app calls.
package com.atermenji.android.iconictextview.icon;

public enum IconicIcon implements Icon
{
	HEART('\u2665');

	private final char value;

	IconicIcon(char value)
	{
		this.value = value;
	}

	@Override
	public char getIconUtfValue()
	{
		return value;
	}
}
