/*
 * Callbacks from a pager; PagedView itself calls only onPageSelected.
 */
package com.x.y.widget;

import android.view.View;

public interface PagedViewListener {
	void onPageViewChanged( View view, int visibility_state );
	void onPageSelected( int page );
	void onPageScrolled( int page, int offset );
}
