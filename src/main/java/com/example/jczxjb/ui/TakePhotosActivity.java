/*
 * Forwards to BuPaiListActivity without showing anything. It renames the extras Hphm, HpzlCode and
 * HpzlName to CarNumber, CarTypeCode and CarTypeName, then finishes so pressing back skips it.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 车辆拍照：该车需要的照片在补拍列表里逐张拍摄
 */
public class TakePhotosActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent GetIntent = getIntent();
		Intent intent = new Intent(this, BuPaiListActivity.class);
		intent.putExtra("CarNumber", GetIntent.getStringExtra("Hphm"));
		intent.putExtra("CarTypeCode", GetIntent.getStringExtra("HpzlCode"));
		intent.putExtra("CarTypeName", GetIntent.getStringExtra("HpzlName"));
		startActivity(intent);
		finish();
	}
}
