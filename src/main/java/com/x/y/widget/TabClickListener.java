/*
 * Passes the clicked view's Integer tag, the tab index, to the TabLayout's listener.
 */
package com.x.y.widget;

import android.view.View;

class TabClickListener implements View.OnClickListener {

	final TabLayout tabs;
	
	TabClickListener( TabLayout tabs ) {
		this.tabs = tabs;
	}
	
	public void onClick( View v ) {
		int ind = ( (Integer) v.getTag() ).intValue();
		tabs.listener.onTabSelected( ind );
	}
}
