/*
 * A WebView that keeps the width from the normal WebView measure and sets its height from that
 * width. The height equals the width except in landscape, where it is the width times 0.68541,
 * rounded.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SquareWebView extends WebView 
{
	public SquareWebView(Context context)
	{
		super(context);
	}
	
	public SquareWebView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public SquareWebView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			
		     setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
		     // For example, a width of 720 px in landscape gives round(493.5) = 494 px of height.
		     setMeasuredDimension(getMeasuredWidth(), Math.round((getMeasuredWidth() * 0.68541f)));
			 break;
		default:
		     setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
			break;
		}
	}
}
