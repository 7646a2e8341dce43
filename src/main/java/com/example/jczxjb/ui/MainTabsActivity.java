/*
 * Home screen with two choices: radio_button0 opens MainActivity, the rejected-vehicle list, and
 * radio_button1 opens EnterSearch to look up a plate; this screen stays underneath both.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.jczxjb.R;

/**
 * 首页：驳回重拍、车辆补拍
 */
public class MainTabsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);
		findViewById(R.id.radio_button0).setOnClickListener(this);
		findViewById(R.id.radio_button1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.radio_button0:
				startActivity(new Intent(this, MainActivity.class));
				break;
			case R.id.radio_button1:
				startActivity(new Intent(this, EnterSearch.class));
				break;
		}
	}
}
