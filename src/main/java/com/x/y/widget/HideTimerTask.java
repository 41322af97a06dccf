/*
 * Runs a millisecond countdown off the UI thread, then fades out its PageIndicator owner. The loop
 * sleeps about a millisecond per pass until elapsedMs equals owner.durationMs, and reset()
 * restarts the count. onPostExecute then starts the platform fade-out with owner.animationListener
 * attached.
 */
package com.x.y.widget;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

import java.util.concurrent.atomic.AtomicInteger;

class HideTimerTask extends AsyncTask<Void, Void, Void> {

	// Changed by reset() on the UI thread and by the loop in the background.
	private final AtomicInteger elapsedMs = new AtomicInteger( 0 );
	/**
	 * PageIndicator reads this to decide between calling reset() and starting a new task.
	 */
	volatile boolean running = true;
	final PageIndicator owner;
	
	HideTimerTask( PageIndicator owner ) {
		this.owner = owner;
	}
	
	public void reset() {
		elapsedMs.set( 0 );
	}
	
	@Override
	protected Void doInBackground( Void... nothing ) {
		while ( running )
			try {
				Thread.sleep( 1 );
				elapsedMs.incrementAndGet();
				
				if ( elapsedMs.get() == owner.durationMs )
					running = false;
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		return null;
	}
	
	@Override
	protected void onPostExecute( Void nothing ) {
		owner.fadeAnimation = AnimationUtils.loadAnimation( owner.getContext(), android.R.anim.fade_out );
		owner.fadeAnimation.setAnimationListener( owner.animationListener );
		owner.startAnimation( owner.fadeAnimation );
	}
}
