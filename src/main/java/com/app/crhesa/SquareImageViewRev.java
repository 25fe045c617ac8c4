/*
 * An image view that keeps the width from the normal ImageView measure and derives its height from
 * it. The height is square in portrait and in any other non-landscape orientation, and shorter in
 * landscape.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewRev extends ImageView 
{
	public SquareImageViewRev(Context context)
	{
		super(context);
	}
	
	public SquareImageViewRev(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public SquareImageViewRev(Context context,AttributeSet attrs,int defStyle)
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
		     // In landscape, a width of 1000 px gives a height of round(685.41), which is 685.
		     setMeasuredDimension(getMeasuredWidth(), Math.round((getMeasuredWidth() * 0.68541f)));
			 break;
		default:
		     setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
			break;
		}
	}
}
