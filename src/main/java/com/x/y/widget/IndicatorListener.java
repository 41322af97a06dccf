/*
 * Adds source attachment and position updates to PagedViewListener.
 */
package com.x.y.widget;

public interface IndicatorListener extends PagedViewListener {
	void setSource( PagedView source );
	void setPosition( int pos, int mode, int page, int pageCount );
}
