/*
 * Draws a row of dots, one per page of the attached PagedView or three before one is attached,
 * plus a highlighted dot that slides along the row in proportion to the source's scroll position.
 * setPosition makes the view visible. Both setSource and setPosition store the source width and
 * restart the hide countdown. When durationMs is positive, a HideTimerTask fades the view out, and
 * onAnimationEnd then sets it GONE. Measuring asks for exactly the space the dots need unless the
 * parent fixes the size.
 */
package com.x.y.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.x.y.DisplayUtils;

public class PageIndicator extends View implements AnimationListener, IndicatorListener
{
	private float dotRadius = 4;
	private float dotSpacing = 4;
	
	private PagedView source;
	private int position = 0;
	private int sourceWidth = 0;
	
	/**
	 * Zero or less turns auto-hide off; otherwise HideTimerTask counts up to this many
	 * milliseconds.
	 */
	int durationMs = 0;
	private HideTimerTask hideTask;
	
	private final Paint inactivePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint activePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	/**
	 * HideTimerTask attaches this to the fade, so onAnimationEnd runs when the fade finishes.
	 */
	public AnimationListener animationListener = this;
	Animation fadeAnimation;
	
	private boolean visible = false;

	public PageIndicator( Context context )
	{
		super( context );
		// Green active dot and grey inactive dots, both filled (style 1).
		setPaintStyles( 0xff00cf1a, 0xff9c9a99, 1, 1 );
		dotRadius = DisplayUtils.dipToPixels( context, 4 );
		dotSpacing = DisplayUtils.dipToPixels(context, 4);
	}

	private void setPaintStyles( int activeColor, int inactiveColor, int activeStyle, int inactiveStyle )
	{
		switch ( inactiveStyle )
		{
			// Any inactiveStyle other than 1 draws inactive dots as outlines.
			default:
			case 0:
				inactivePaint.setStyle( Paint.Style.STROKE );
				break;
			case 1:
				inactivePaint.setStyle( Paint.Style.FILL );
				break;
		}
		inactivePaint.setColor( inactiveColor );
		
		switch ( activeStyle )
		{
		// Any activeStyle other than 0 draws the active dot filled.
		default:
		case 1:
			activePaint.setStyle( Paint.Style.FILL );
			break;
		case 0:
			activePaint.setStyle( Paint.Style.STROKE );
			break;
		}
		activePaint.setColor( activeColor );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		int dotCount = 3;
		if ( source != null )
		{
			dotCount = source.getPageCount();
		}

		// Centre-to-centre distance of neighbouring dots: two radii plus the gap.
		float step = 2.0F * dotRadius + dotSpacing;
		int paddingLeft = getPaddingLeft();
		for ( int i = 0; i < dotCount; i++ )
		{
			float cx = paddingLeft + dotRadius + i * step;
			float cy = getPaddingTop() + dotRadius;

			canvas.drawCircle( cx, cy, dotRadius, inactivePaint );
		}
		
		float pos = 0;
		// Position is scaled by the source width, so the dot advances one step per source width.
		// Example: radius 4, spacing 4, width 480, position 960 gives 24, the third dot. When the
		// width is zero the dot stays on the first.
		if ( sourceWidth != 0 ) pos = position * step / sourceWidth;
		
		float cx = paddingLeft + dotRadius + pos;
		float cy = getPaddingTop() + dotRadius;
		canvas.drawCircle( cx, cy, dotRadius, activePaint );
	}

	@Override
	public void onPageViewChanged( View view, int visibility_state )
	{
	}

	@Override
	public void setSource( PagedView source )
	{
		startHideTimer();
		this.source = source;
		// Cached for onDraw, which divides the position by this width.
		this.sourceWidth = source.getWidth();
		invalidate();
	}

	@Override
	public void setPosition( int pos, int mode, int page, int pageCount )
	{
		setVisibility( View.VISIBLE );
		startHideTimer();
		this.position = pos;
		// Read again on every update, so onDraw scales by the source's current width.
		this.sourceWidth = source.getWidth();
		invalidate();
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		int width = measureWidth( widthMeasureSpec );
		int height = measureHeight( heightMeasureSpec );
		setMeasuredDimension( width, height );
	}

	private int measureWidth( int measureSpec )
	{
		int result = 0;

		int specMode = View.MeasureSpec.getMode( measureSpec );
		int specSize = View.MeasureSpec.getSize( measureSpec );

		// EXACTLY takes the parent's size, AT_MOST caps the computed width at it, and UNSPECIFIED
		// keeps the computed width.
		if ( specMode == View.MeasureSpec.EXACTLY )
		{
			result = specSize;
		}
		else
		{
			int count = 3;
			if ( source != null )
			{
				count = source.getPageCount();
			}

			float pleft = getPaddingLeft();
			float pright = getPaddingRight();
			// Total width of the dots plus padding and one pixel: five dots of radius 4 with
			// spacing 4 and no padding give 40 + 16 + 1 = 57.
			result = (int) ( pleft + pright + ( count * 2 * dotRadius ) + ( count - 1 ) * dotSpacing + 1 );
			if ( specMode == View.MeasureSpec.AT_MOST )
			{
				result = Math.min( result, specSize );
			}
		}

		return result;
	}

	private int measureHeight( int measureSpec )
	{
		int result = 0;

		int specMode = View.MeasureSpec.getMode( measureSpec );
		int specSize = View.MeasureSpec.getSize( measureSpec );

		if ( specMode == View.MeasureSpec.EXACTLY )
		{
			result = specSize;
		}
		else
		{
			float ptop = getPaddingTop();
			float pbottom = getPaddingBottom();
			// One dot tall, plus padding and one pixel.
			result = (int) ( ptop + pbottom + 2 * dotRadius + 1 );
			if ( specMode == View.MeasureSpec.AT_MOST )
			{
				result = Math.min( result, specSize );
			}
		}
		return result;
	}
	
	// Restarts the countdown after which the indicator fades out
	private void startHideTimer() {
		// A running task only has its count zeroed, so repeated updates keep putting off the fade.
		// Once a task has finished, a new one is created, since an AsyncTask can execute only
		// once.
		if ( durationMs > 0 ) {
			if ( hideTask != null && hideTask.running ) {
				hideTask.reset();
			}
			else {
				hideTask = new HideTimerTask( this );
				hideTask.execute();
			}
		}
	}

	public void onAnimationEnd( Animation animation )
	{
		// Runs after the fade started by HideTimerTask and takes the view out of layout until
		// setPosition shows it again.
		setVisibility( View.GONE );
	}

	public void onAnimationRepeat( Animation animation )
	{
	}

	public void onAnimationStart( Animation animation )
	{
	}

	@Override
	public void onPageSelected( int page )
	{
	}

	@Override
	public void onPageScrolled( int page, int offset )
	{
	}
}
