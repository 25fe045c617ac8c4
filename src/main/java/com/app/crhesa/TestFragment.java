/*
 * Returns a bare TextView showing the text handed to newInstance. The text is kept in a plain
 * field, not in the fragment's arguments.
 */
package com.app.crhesa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * DetailsPage's fallback page: shows the text it was made with.
 */
public final class TestFragment extends Fragment {
	private String mContent = "";

	public static TestFragment newInstance(String content) {
		TestFragment fragment = new TestFragment();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText(mContent);
		return text;
	}
}
