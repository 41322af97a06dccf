/*
 * Shows a horizontal gallery of bitmaps through its own ImageAdapter, then draws a row of page
 * markers over the bottom edge after the normal draw. setItems and setBitmapAt both go through
 * that adapter. Markers are drawn only once setBitmaps has supplied both marker bitmaps and the
 * list is not empty. A fling is turned into a single D-pad key press, so one swipe moves by one
 * item instead of scrolling freely.
 */
package com.x.y.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.List;

public class ImageGallery extends Gallery {

	private Bitmap activeBitmap;
	private Bitmap inactiveBitmap;
	
	int itemSize = LayoutParams.WRAP_CONTENT;
	
	public ImageGallery( Context context, AttributeSet attr ) {
		super( context, attr );

		setAdapter( new ImageAdapter( this ) );
	}
	
	public ImageGallery( Context context, int itemSize ) {
		this( context, null );
		this.itemSize = itemSize;
	}

	public void setBitmaps( Bitmap inactive, Bitmap active ) {
		inactiveBitmap = inactive;
		activeBitmap = active;
		inactiveBitmap.setDensity( DisplayMetrics.DENSITY_HIGH );
		activeBitmap.setDensity( DisplayMetrics.DENSITY_HIGH );
	}
	
	public void draw( Canvas canvas ) {
		super.draw( canvas );
		drawItems( canvas );
	}

	// Draws one marker per item along the bottom edge, highlighting the selected one
	private void drawItems( Canvas canvas ) {
		int count = getAdapter().getCount();
		
		if ( count > 0 && inactiveBitmap != null && activeBitmap != null ) {
			int itemWidth = inactiveBitmap.getWidth();
			int itemHeight = inactiveBitmap.getHeight();
			int spacing = 10;
			
			int selItem = getSelectedItemPosition();
			
			// Centres the row: for width 480, five markers 20 px wide and spacing 10, left is (480
			// - 100 - 40) / 2 = 170.
			int left = ( getWidth() - itemWidth * count - spacing * ( count - 1 ) ) / 2;
			int top = getHeight() - itemHeight - spacing;
			
			for ( int i = 0; i < count; i++, left += itemWidth + spacing ) {
				if ( i != selItem ) {
					canvas.drawBitmap( inactiveBitmap, left, top, null );
				} else {
					canvas.drawBitmap( activeBitmap, left, top, null );
				}
			}
		}
	}

	public void setItems( List list ) {
		ImageAdapter adapter = ( ImageAdapter ) ( getAdapter() );
		adapter.setItems( list );
	}

	public void setBitmapAt( Bitmap thumb, int index ) {
		ImageAdapter adapter = ( ImageAdapter ) ( getAdapter() );
		// Replaces the element in the adapter's own list, then notifies the gallery so that slot
		// is redrawn.
		adapter.getItems().set(index, thumb);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
		// A swipe to the right moves to the item on the left, and a swipe to the left moves to the
		// item on the right.
		int keyCode = ( isFlingRight( e1, e2 ) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT );
		onKeyDown( keyCode, null );
		return true;
	}
	
	private boolean isFlingRight( MotionEvent e1, MotionEvent e2 ) {
		return e2.getX() > e1.getX(); 
	}
}
