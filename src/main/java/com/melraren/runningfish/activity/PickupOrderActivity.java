/*
 * Shows the pickup-order layout under the title taken from R.string.str_pickup_order, with no
 * further behaviour.
 */
package com.melraren.runningfish.activity;

import android.os.Bundle;

import com.melraren.runningfish.R;

public class PickupOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup_order);

		initTitle(getResources().getString(R.string.str_pickup_order));
	}
}
