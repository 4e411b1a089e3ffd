/*
 * A vertical LinearLayout that puts a subclass-made scrolling view between two hidden labels and
 * tracks vertical drags itself. The constructor asks the subclass for the view, then adds it
 * through addRefreshableView, which subclasses may override to place the labels elsewhere.
 * onInterceptTouchEvent takes a gesture only when an allowed end is pulled and the subclass
 * reports the view is already at that end. onTouchEvent then updates the label and, on a release
 * past the pull distance, sets the refreshing state and calls the listener. While refreshing,
 * touches pass to the child until onRefreshComplete.
 */
package com.landevia.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.shmuseum.R;

/**
 * Holds a scrolling view and refreshes when the user pulls past its start or its end: a label
 * shows while pulling, and the listener runs when the pull is released far enough. The label stays
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls refresh: none, from the start, from the end, or both. */
	public enum Mode {
		/**
		 * DISABLED is checked directly in onInterceptTouchEvent; the two methods below decide the
		 * other three.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called when a pull asks for a refresh; getCurrentMode tells which end was pulled. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Set once in the constructor; subclasses read it in their readiness checks.
	 */
	T mRefreshableView;
	protected TextView mHeaderLayout, mFooterLayout;
	/**
	 * By default only the start can be pulled.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * End of the current or last pull; currentLabel and the listener read it.
	 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	/**
	 * mIsBeingDragged means this layout owns the gesture; mRefreshing blocks new pulls until
	 * onRefreshComplete.
	 */
	private boolean mIsBeingDragged, mRefreshing;
	/**
	 * Y of the ACTION_DOWN that began the gesture; both touch methods measure from it.
	 */
	private float mInitialY;
	private final int mTouchSlop, mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 64 dp, so 192 px at density 3.0; a release beyond it refreshes.
		mPullDistance = (int) (64 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		// Labels are made before addRefreshableView, which places them.
		mHeaderLayout = createLoadingLayout(context);
		mFooterLayout = createLoadingLayout(context);
		addRefreshableView(mRefreshableView);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Puts the loading labels before and after the view; a list takes them as its header and footer. */
	protected void addRefreshableView(T refreshableView) {
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the view whatever the labels leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createLoadingLayout(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		label.setPadding(padding, padding, padding, padding);
		label.setVisibility(View.GONE);
		return label;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** There is no indicator beside the labels to show or hide. */
	public void setShowIndicator(boolean showIndicator) {
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Call when loading ends, or new pulls stay blocked; it also runs after a pull released too
	 * early.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
	}

	private TextView currentLabel() {
		// Every mode except PULL_FROM_END uses the header.
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing)
			return false;
		switch (event.getAction()) {
		// Each gesture starts fresh: the drag flag is cleared and the start point saved.
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mInitialY;
			// A downward move past the slop, say 30 px against a slop of 24, starts a pull from
			// the start when the mode allows it and the view is at its top; an upward move is the
			// mirror case.
			if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
				mIsBeingDragged = true;
			} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
				mIsBeingDragged = true;
			}
			break;
		}
		// True takes the rest of the gesture from the child, so later moves reach onTouchEvent;
		// the flag stays set until the next DOWN or the lift.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged)
			return false;
		// Absolute value, so pulls from either end compare to mPullDistance the same way.
		float distance = Math.abs(event.getY() - mInitialY);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Shows the release text past the pull distance and switches back if the finger
			// returns.
			currentLabel().setText(distance > mPullDistance ? R.string.stories_ptr_release_label : R.string.stories_ptr_pull_label);
			currentLabel().setVisibility(View.VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// Only a lift past the distance refreshes: with 192 px needed, lifting at 200
			// refreshes and at 150 hides the labels, as a cancel does.
			if (distance > mPullDistance && event.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				// The label stays visible with the loading text until onRefreshComplete.
				currentLabel().setText(R.string.msg_loading);
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh(this);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return true;
	}
}
