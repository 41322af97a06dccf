/*
 * Supplies an ImageGallery with one square ImageView per bitmap in a list, sized to the gallery's
 * itemSize and scaled to fit. setItems swaps the list and notifies the gallery, and positions
 * double as item ids.
 */
package com.x.y.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.x.y.image.IconLoader;

import java.util.ArrayList;
import java.util.List;

class ImageAdapter extends BaseAdapter {

	final ImageGallery gallery;
	List items = new ArrayList();

	ImageAdapter( ImageGallery gallery ) {
		this.gallery = gallery;
	}

	public void setItems( List items ) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	public List getItems() {
		return items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem( int position ) {
		return items.get( position );
	}

	public long getItemId( int position ) {
		return position;
	}

	public View getView( int position, View convertView, ViewGroup parent ) {
		// Recycled views are reused as they are, so only new views get layout params and scaling.
		if ( convertView == null ) {
			ImageView imageView = new ImageView( gallery.getContext() );
			imageView.setAdjustViewBounds( true );
			imageView.setScaleType( ImageView.ScaleType.FIT_CENTER );
			imageView.setLayoutParams( new Gallery.LayoutParams( gallery.itemSize, gallery.itemSize ) );
			convertView = imageView;
		}
		
		// Every element is cast to Bitmap, so the list must hold only bitmaps; IconLoader turns
		// each into the drawable shown.
		Bitmap bitmap = (Bitmap) items.get( position );
		final Drawable drawable = IconLoader.toDrawable( gallery.getContext(), bitmap );
		( (ImageView) convertView ).setImageDrawable( drawable );

		return convertView;
	}
}
