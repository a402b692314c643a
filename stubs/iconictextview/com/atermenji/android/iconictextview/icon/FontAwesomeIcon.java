// Stand-in for the iconictextview library, which no registry serves: only what the app calls.
package com.atermenji.android.iconictextview.icon;

public enum FontAwesomeIcon implements Icon
{
	LINK('\u26D3'), FEMALE('\u2640'), EYE_OPEN('\u25C9'), HEART('\u2665');

	private final char value;

	FontAwesomeIcon(char value)
	{
		this.value = value;
	}

	@Override
	public char getIconUtfValue()
	{
		return value;
	}
}
