/*
 * Lays its children out one view-width apart and moves between them by scrolling itself. Touch
 * handling is split in two: onInterceptTouchEvent watches a gesture until it is clearly
 * horizontal, then onTouchEvent follows the finger. On release, snapToPage animates to the nearest
 * page through the Scroller, which computeScroll steps each frame. Every scroll change is reported
 * to the indicator, and every snap tells the listener which page was chosen.
 */
package com.x.y.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one view wide each. A horizontal drag scrolls them, and on release the
 * nearest page settles in view.
 */
public class PagedView extends ViewGroup {

	private final Scroller scroller;
	private final int touchSlop;
	/**
	 * Kept so that a relayout and the indicator know which page should be in view.
	 */
	private int currentPage = 0;
	private boolean dragging = false;
	private float downX;
	private float downY;
	private float lastX;

	private PagedViewListener listener;
	private IndicatorListener indicator;

	public PagedView( Context context ) {
		super( context );
		scroller = new Scroller( context );
		// Twice the slop leaves a child that scrolls sideways, such as a gallery, the first claim
		touchSlop = 2 * ViewConfiguration.get( context ).getScaledTouchSlop();
	}

	public void setListener( PagedViewListener listener ) {
		this.listener = listener;
	}

	public void setIndicator( IndicatorListener indicator ) {
		this.indicator = indicator;
	}

	public int getPageCount() {
		return getChildCount();
	}

	public void snapToPage( int page ) {
		// Clamped to the pages that exist; with no children this gives 0.
		page = Math.max( 0, Math.min( page, getPageCount() - 1 ) );
		currentPage = page;
		int dx = page * getWidth() - getScrollX();
		// The duration in ms equals the distance, capped at 600: 200px takes 200ms, and a full
		// 1080px page takes 600ms.
		scroller.startScroll( getScrollX(), 0, dx, 0, Math.min( Math.abs( dx ), 600 ) );
		invalidate();
		if ( listener != null )
			listener.onPageSelected( page );
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		// Each child gets exactly the pager's own size, so every page fills one full view.
		int w = MeasureSpec.makeMeasureSpec( getMeasuredWidth(), MeasureSpec.EXACTLY );
		int h = MeasureSpec.makeMeasureSpec( getMeasuredHeight(), MeasureSpec.EXACTLY );
		for ( int i = 0; i < getChildCount(); i++ )
			getChildAt( i ).measure( w, h );
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b ) {
		int width = r - l;
		for ( int i = 0; i < getChildCount(); i++ )
			getChildAt( i ).layout( i * width, 0, ( i + 1 ) * width, b - t );
		if ( changed ) {
			if ( indicator != null )
				indicator.setSource( this );
			// Scrolling to the current page after a size change keeps that page in view at the new
			// width.
			scrollTo( currentPage * width, 0 );
		}
	}

	@Override
	protected void onScrollChanged( int l, int t, int oldl, int oldt ) {
		super.onScrollChanged( l, t, oldl, oldt );
		// The indicator reads the width that setSource gave it, so it moves only once laid out
		if ( indicator != null && getWidth() > 0 )
			indicator.setPosition( l, 0, currentPage, getPageCount() );
	}

	@Override
	public void computeScroll() {
		if ( scroller.computeScrollOffset() ) {
			scrollTo( scroller.getCurrX(), 0 );
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev ) {
		switch ( ev.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				// A touch on a pager that is still settling is taken at once, so the finger can
				// catch the moving page.
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs( ev.getX() - downX );
				// Taken only once the finger has passed the slop sideways and has moved more
				// sideways than up or down.
				if ( dx > touchSlop && dx > Math.abs( ev.getY() - downY ) ) {
					dragging = true;
					// Starting from here keeps the first scroll from jumping by the slop distance.
					lastX = ev.getX();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		switch ( ev.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				scroller.abortAnimation();
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				int x = getScrollX() + (int) ( lastX - ev.getX() );
				// Kept between 0 and the start of the last page: with 2 pages of width 1080 the
				// range is 0 to 1080.
				scrollTo( Math.max( 0, Math.min( x, ( getPageCount() - 1 ) * getWidth() ) ), 0 );
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				// The nearest page, by rounding: scrollX 600 of 1080 is 0.56, which settles on
				// page 1.
				snapToPage( Math.round( getScrollX() / (float) getWidth() ) );
				break;
		}
		// Returning true keeps the following moves and the release coming to this view.
		return true;
	}
}
