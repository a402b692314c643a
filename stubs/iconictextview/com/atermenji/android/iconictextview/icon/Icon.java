// Stand-in for the iconictextview library, which no registry serves: only what the app calls.
package com.atermenji.android.iconictextview.icon;

/**
 * An icon is one glyph.
 */
public interface Icon
{
	char getIconUtfValue();
}
