/*
 * A fragment with no logic of its own: it inflates R.layout.fragment_4 without a parent and
 * returns it as its view, keeping a reference in main.
 */
package com.melraren.runningfish.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melraren.runningfish.R;

public class Fragment4 extends Fragment{
	private View main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_4, null);
		return main;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
