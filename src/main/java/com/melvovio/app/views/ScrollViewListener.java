/*
 * An ObservableScrollView's context implementing this hears each of its scroll changes.
 */
package com.melvovio.app.views;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollview, int l, int t, int oldl, int oldt);
}
