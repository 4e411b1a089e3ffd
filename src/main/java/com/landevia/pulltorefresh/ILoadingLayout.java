/*
 * Setters that an implementation of this interface takes to customise a pull-to-refresh loading
 * view: the labels for the pull, release, refreshing and last-updated states, its loading drawable
 * and its text typeface.
 */
package com.landevia.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	public abstract void setPullLabel(CharSequence pullLabel);

	/*
	  refreshing label
	*/
	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	public abstract void setReleaseLabel(CharSequence releaseLabel);
    
	  /**
     * last refresh time
     */
    public abstract void setLastUpdatedLabel(CharSequence label);

	public abstract void setLoadingDrawable(Drawable drawable);
	
	public abstract void setTextTypeface(Typeface tf);
}
