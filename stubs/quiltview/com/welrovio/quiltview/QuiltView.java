package com.welrovio.quiltview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Stand-in for the outside QuiltView library, written from the app's callers only: the XML
 * constructor, setChildPadding and addPatchImages. It lays the images out as square tiles, three
 * to a row. A tile keeps its cell while its image is GONE, so the cells don't move when the
 * images are revealed one by one.
 */
public class QuiltView extends ViewGroup {
	private static final int COLUMNS = 3;

	private int childPadding = 0;

	public QuiltView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChildPadding(int padding) {
		childPadding = padding;
		requestLayout();
	}

	public void addPatchImages(ArrayList<ImageView> images) {
		for (ImageView image : images) {
			addView(image);
		}
	}

	private int cellSize(int width) {
		return (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		int tile = MeasureSpec.makeMeasureSpec(Math.max(cell - 2 * childPadding, 0), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(tile, tile);
		}
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		int height = getPaddingTop() + getPaddingBottom() + rows * cell;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + (i % COLUMNS) * cell + childPadding;
			int top = getPaddingTop() + (i / COLUMNS) * cell + childPadding;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
