/*
 * Adds no behaviour of its own; the attributes go straight to WebView.
 */
package cn.syritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 内容页使用的WebView
 */
public class ObservableWebView extends WebView {

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
