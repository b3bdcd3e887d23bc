/*
 * A WebView subclass that, after the base handling, passes every onScrollChanged call to one
 * optional callback. The callback is set through the setter and can be replaced at any time; while
 * it is null, scroll changes are simply not forwarded.
 */
package com.norbelor.course.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scroll changes to an OnScrollChangedCallback.
 */
public class MyWebView extends WebView {
	public interface OnScrollChangedCallback {
		/**
		 * The arguments are the new and old horizontal and vertical scroll offsets, in the order
		 * View.onScrollChanged passes them.
		 */
		void onScroll(int l, int t, int oldl, int oldt);
	}

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}
}
