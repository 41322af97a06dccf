/*
 * Receives a tab index, which MainActivity passes straight to the pager as a page number.
 */
package com.x.y;

public interface TabListener {
	void onTabSelected(int index);
}
