/*
 * Builds a horizontal strip with one tab per title and lets the user drag it sideways. The density
 * sets the tab width, and when the tabs fit on the screen each one is widened equally to fill it.
 * Tapping a title sends its index through TabClickListener to the TabListener. selectTab restyles
 * the chosen tab and scrolls it toward the screen centre, clamped to the ends of the strip.
 * Horizontal drags past the touch slop scroll the strip by the finger's movement, never past
 * either edge.
 */
package com.x.y.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.x.y.Config;
import com.x.y.DisplayUtils;
import com.x.y.Strings;
import com.x.y.TabListener;
import com.x.y.image.IconLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabLayout extends LinearLayout {

	// lai parametrizejama izmeekle mainideem
	private int tabWidth = 84;

	// vissu cilneu labo izmeekle
	private int totalWidth = 0;

	// konstante, kas norada k daudz piespiezt pievienojamajai pikseldzeesanai,
	// lai viss kopaa aizpildiitu ekranu (labajaa maloojumaa, ja labi eksakti
	// trgodz cilneem)
	private int extraWidth;
	/**
	 * Width of the default display, read once in the constructor; laying out and centring the tabs
	 * use it instead of the view's measured width.
	 */
	private int screenWidth;
	/**
	 * Its current x feeds the centring arithmetic in scrollToTab, and a touch down aborts any
	 * animation it is running.
	 */
	private Scroller scroller;

	// noraada, vai lietotaajs veic "spraukshanos" cauri cilnjaam
	private int dragState = 0;

	// dzeesanas noteiksanai lieetotaptaajam nevienmeertiigi speezjiet pirkstu
	private VelocityTracker velocityTracker = null;
	/**
	 * Minimum horizontal travel before a move counts as a drag.
	 */
	private int touchSlop;
	private int maxVelocity;

	// iepriekshkeejais koordinaat pozicijja
	private float lastX;
	private float lastY;
	
	/**
	 * Outer tab views in creation order, each tagged with its Integer index; scrollToTab finds
	 * tabs by that tag.
	 */
	private List tabViews = new ArrayList();
	private ArrayList titles;
	/**
	 * Package-visible so that TabClickListener can forward clicks to it.
	 */
	TabListener listener = null;
	
	private int selectedColor = 0xffde6400;
	private String tabColor = Strings.themeDefault;
	
	public TabLayout( Context context, TabListener listener, ArrayList titles, int selectedTab ) {
		super( context );
		setBackgroundDrawable( new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffececec, 0xffffffff } ) );
		this.titles = titles;
		this.listener = listener;
		
		// The context must be an Activity, because the screen width comes from its window manager.
		final WindowManager wm = ( (Activity) context ).getWindowManager();
		Display disp = wm.getDefaultDisplay();
		screenWidth = disp.getWidth();
		
		// Config.theme 0 selects the default colour and theme string, and any other value selects
		// the alternate ones.
		if ( Config.theme == 0 ) {
			selectedColor = 0xffde6400;
			tabColor = Strings.themeDefault;
		}
		else {
			selectedColor = 0xfff89797;
			tabColor = Strings.themeAlternate;
		}
		
		// The tabs must exist before selectTab, which only restyles views already in tabViews;
		// initScroller creates them through layoutTabs.
		initScroller( context );
		selectTab( selectedTab );
	}

	private void initScroller( Context context ) {
		
		int dpi = DisplayUtils.getDensityDpi( context );
		// Base tab width in pixels by density: up to 120 dpi gives 60, up to 160 gives 80, up to
		// 240 gives 120, and above that 180.
		if ( dpi <= 120 )
			tabWidth = 60;
		else if ( dpi > 120 && dpi <= 160 )
			tabWidth = 80;
		else if ( dpi > 160 && dpi <= 240 )
			tabWidth = 120;
		else if ( dpi > 240 )
			tabWidth = 180;
		
		scroller = new Scroller( context );
		ViewConfiguration configuration = ViewConfiguration.get( getContext() );
		touchSlop = configuration.getScaledTouchSlop();
		maxVelocity = configuration.getScaledMaximumFlingVelocity();
		
		layoutTabs( context );
	}
	
	/**
	 * Each tab is a vertical layout: a row with an icon and the centred title, above a 3 dp
	 * divider. scrollToTab depends on this shape, reading the divider as child 1 and the title as
	 * child 1 of child 0.
	 */
	public View createTab( Context context, String name, int ind ) {
		LinearLayout view = new LinearLayout( context );
		view.setOrientation( VERTICAL );
		view.setBackgroundDrawable( new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xffececec, 0xffffffff } ) );
		
		LinearLayout tabTitleLayout = new LinearLayout( context );
		ImageView image = new ImageView( context );
		Drawable tab = IconLoader.getDrawable( context, 50 );
		image.setImageDrawable( tab );
		tabTitleLayout.setGravity( Gravity.CENTER );
		tabTitleLayout.addView( image, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
		
		TextView tabTitle = new TextView( context );
		tabTitle.setGravity( Gravity.CENTER );
		tabTitle.setPadding( 0, DisplayUtils.dipToPixels( context, 8 ), 0, DisplayUtils.dipToPixels( context, 7 ) );
		tabTitle.setTextColor( 0xff909090 );
		tabTitle.setText( name );
		tabTitle.setTextSize( 18 );
		// The title carries the index as well, because it is the view that gets the click
		// listener.
		tabTitle.setTag( ind );
		
		tabTitleLayout.addView( tabTitle, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );

		ImageView div = new ImageView( context );
		div.setBackgroundColor( 0xffd7d7d7 );
		
		view.addView( tabTitleLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		view.addView( div, LayoutParams.FILL_PARENT, DisplayUtils.dipToPixels( context , 3 ) );
		view.setTag( ind );
		
		tabViews.add( view );
		tabTitle.setOnClickListener( new TabClickListener( this ) );

		return view;
	}
	
	public void selectTab( int ind ) {
		scrollToTab( ind );
	}
	
	public void scrollToTab( int ind ) {
		Iterator i = tabViews.iterator();
		while ( i.hasNext() ) {
			LinearLayout v = (LinearLayout)i.next();
			
			int tagInd = ((Integer)v.getTag()).intValue();
			
			// The selected tab gets a translucent green background, a green divider and a dark
			// title; all others get the neutral gradient and grey text.
			if ( tagInd == ind ) {
				GradientDrawable d = new GradientDrawable ( GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { 0xff63b324, 0xff63b324 } );
				d.setAlpha( 25 );
				v.setBackgroundDrawable( d );
				v.getChildAt( 1 ).setBackgroundColor( 0xff62b22b );
				ViewGroup inner = (ViewGroup) v.getChildAt( 0 );
				( (TextView)inner.getChildAt( 1 ) ).setTextColor( 0xff244012 );
			}
			else {
				v.setBackgroundDrawable( new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { 0xffececec, 0xffffffff } ) );
				ViewGroup inner = (ViewGroup) v.getChildAt( 0 );
				( (TextView)inner.getChildAt( 1 ) ).setTextColor( 0xff909090 );
				v.getChildAt( 1 ).setBackgroundColor( 0xffd7d7d7 );
			}
		}	
		// diff is the current x minus the tab's centre. With currX 0, tabWidth 80, extraWidth 0
		// and a 240 px screen, tab 4 is centred at 360, so diff is -360 and shift is 240, which
		// puts that centre in the middle of the screen.
		int diff = scroller.getCurrX() - (ind * ( extraWidth + tabWidth ) + extraWidth + tabWidth / 2);
		int shift = -screenWidth / 2 - diff;

		// A target inside the strip is used as it is; past the right end it is clamped to
		// totalWidth - screenWidth, and below zero to 0.
		if ( shift + scroller.getCurrX() < totalWidth - screenWidth && shift + scroller.getCurrX() > 0 )
			scrollTo( shift, 0 );
		else if ( shift + scroller.getCurrX() > totalWidth - screenWidth ) {
			scrollTo( totalWidth - screenWidth, 0 );
		}
		else if ( shift + scroller.getCurrX() < 0 ) {
			scrollTo( 0, 0 );
		}	
	}
	
	public void layoutTabs( Context context ) {
		
		int n = titles.size();
		
		// cik katram pikseli japiespiez
		extraWidth = 0; // ja atteeliim ekrana platums nes vairaak neka visu cilnu platumus
		// When the tabs fit, the leftover width is shared out: a 480 px screen with four 80 px
		// tabs leaves 160, so each tab gets 40 more and is 120 wide. Any remainder from the
		// integer division goes unused.
		if ( screenWidth > n * tabWidth )
			extraWidth = ( screenWidth - n * tabWidth ) / n;
		
		LayoutParams params = new LayoutParams( tabWidth + extraWidth, LayoutParams.WRAP_CONTENT );
		params.gravity = Gravity.CENTER;
		for ( int ii = 0; ii < titles.size(); ii++ ) {
			addView( createTab( context, ( String ) ( titles.get(ii) ), ii ), params );
			totalWidth += tabWidth + extraWidth;
		}
	}
	
	@Override
	public void computeScroll() {
		// While the scroller is running, each frame jumps to its current position and asks for
		// another frame.
		if( scroller.computeScrollOffset() ) {
			scrollTo( scroller.getCurrX(), scroller.getCurrY() );
			postInvalidate();
		}
		super.computeScroll();
	}
	
	@Override
	public boolean onInterceptTouchEvent( MotionEvent ev ) {
		// Both touch handlers share lastX, lastY, dragState and the velocity tracker. Once a drag
		// starts, this path takes events away from the child tabs.
		if ( getChildCount() == 0 ) {
			return false;
		}
		else {
			if ( velocityTracker == null ) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement( ev );
			int action = ev.getAction();
			float x = ev.getX();
			float y = ev.getY();
			switch ( action ) {
				case MotionEvent.ACTION_DOWN:
					if ( !scroller.isFinished() ) {
						scroller.abortAnimation();
					}
					
					lastX = x;
					lastY = y;
					dragState = scroller.isFinished() ? 0 : 1;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) Math.abs( x - lastX );
					int dy = (int) Math.abs( y - lastY );
					// A move starts a drag only when horizontal travel is past the touch slop and
					// larger than vertical travel, so vertical gestures stay with the children.
					boolean xMoved = dx > touchSlop && dx > dy;
					if ( xMoved ) {
						dragState = 1;
					}
					if ( dragState == 1 ) {
						// deltaX is positive when the finger moves left, which scrolls toward the
						// end of the strip.
						int deltaX = (int) ( lastX - x );
						lastX = x;
						lastY = y;
						
						int scrollX = getScrollX();
						
						if ( deltaX < 0 && scrollX > 0 ) {
							// Leftward scrolling stops at 0: with scrollX 30 and deltaX -50, only
							// -30 is applied.
							int available = Math.max( -scrollX, deltaX );
							scrollBy( available, 0 );
						}
						else if ( deltaX > 0 ) {
							View lastChild = getChildAt( getChildCount() - 1 );
							int right = lastChild.getRight();
							// Rightward scrolling stops where the last tab's right edge meets the
							// view's right edge.
							int availableToScroll = right - scrollX - getWidth();
							if ( availableToScroll > 0 ) {
								deltaX = Math.min( availableToScroll, deltaX );
								scrollBy( deltaX, 0 );
							}
						}
						// Returning true takes the gesture over from the child that got the down
						// event.
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if ( dragState == 1 ) {
						VelocityTracker velocityTracker = this.velocityTracker;
						// Velocity is computed in pixels per second and capped at the system
						// maximum. The tracker is then recycled, and a new one is obtained on the
						// next event.
						velocityTracker.computeCurrentVelocity( 1000, maxVelocity );
						int xVelocity = (int) velocityTracker.getXVelocity();
						
						if ( this.velocityTracker != null ) {
							this.velocityTracker.recycle();
							this.velocityTracker = null;
						}
					}
					dragState = 0;
					break;
				case MotionEvent.ACTION_CANCEL:
					dragState = 0;
					break;
			}
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent ev ) {
		if ( getChildCount() == 0 ) {
			return false;
		}
		if ( velocityTracker == null ) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement( ev );
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();
		switch ( action ) {
			case MotionEvent.ACTION_DOWN:
				if ( !scroller.isFinished() ) {
					scroller.abortAnimation();
				}
				
				lastX = x;
				lastY = y;
				dragState = scroller.isFinished() ? 0 : 1;
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) Math.abs( x - lastX );
				int dy = (int) Math.abs( y - lastY );
				boolean xMoved = dx > touchSlop && dx > dy;
				if ( xMoved ) {
					dragState = 1;
				}
				if ( dragState == 1 ) {
					int deltaX = (int) ( lastX - x );
					lastX = x;
					lastY = y;
					
					int scrollX = getScrollX();
					
					if ( deltaX < 0 && scrollX > 0 ) {
						int available = Math.max( -scrollX, deltaX );
						scrollBy( available, 0 );
					}
					else if ( deltaX > 0 ) {
						View lastChild = getChildAt( getChildCount() - 1 );
						int right = lastChild.getRight();
						int availableToScroll = right - scrollX - getWidth();
						if ( availableToScroll > 0 ) {
							deltaX = Math.min( availableToScroll, deltaX );
							scrollBy( deltaX, 0 );
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if ( dragState == 1 ) {
					VelocityTracker velocityTracker = this.velocityTracker;
					velocityTracker.computeCurrentVelocity( 1000, maxVelocity );
					int xVelocity = (int) velocityTracker.getXVelocity();
					
					if ( this.velocityTracker != null ) {
						this.velocityTracker.recycle();
						this.velocityTracker = null;
					}
				}
				dragState = 0;
				break;
			case MotionEvent.ACTION_CANCEL:
				dragState = 0;
				break;
		}
		return true;
	}
}
