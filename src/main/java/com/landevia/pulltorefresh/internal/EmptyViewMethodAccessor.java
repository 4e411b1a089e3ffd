package com.landevia.pulltorefresh.internal;

import android.view.View;

/**
 * Interfaces which allows the protected setEmptyView/Internal methods to be called by others in the
 * package.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Each implementer exposes its protected empty-view setters through these two public methods.
	 */
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
	
}
