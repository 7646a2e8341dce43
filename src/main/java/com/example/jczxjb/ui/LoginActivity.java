/*
 * Logs a station in. The login button reads the trimmed station code and the password as typed,
 * then starts LoginTask, which posts them with Method Login and, on succ true, keeps the data
 * field as the station name. onPostExecute then saves that name in AssistApplication.session under
 * s_StationName, where uploads read it, opens MainTabsActivity and finishes. Otherwise it toasts
 * the server's msg and stays.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jczxjb.R;
import com.example.jczxjb.domain.AssistApplication;
import com.example.jczxjb.domain.CommonUrl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测站登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText login_jzzdm;//检测站代码
	private EditText login_mm;//密码
	private Button login_dl;//登录
	private ProgressDialog dialog;
	private String StationCode = "";
	private String Password = "";
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private String StationName = "";//检测站名称
	/**
	 * Only a refusal from the server sets it; other failures toast whatever it held before, which
	 * is empty at first.
	 */
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		login_jzzdm = (EditText) findViewById(R.id.login_jzzdm);
		login_mm = (EditText) findViewById(R.id.login_mm);
		login_dl = (Button) findViewById(R.id.login_dl);
		login_dl.setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("正在登录，请稍后……");
	}

	// 关闭页面时关掉还在显示的提示框
	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_dl:
				StationCode = login_jzzdm.getText().toString().trim();
				Password = login_mm.getText().toString();
				new LoginTask().execute(CommonUrl.JCZXJB_URL);
				break;
		}
	}

	//登录
	public class LoginTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mPost = new HttpPost(params[0]);
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("Method", "Login"));
			pairs.add(new BasicNameValuePair("StationCode", StationCode));
			pairs.add(new BasicNameValuePair("Password", Password));
			try {
				mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				HttpResponse response = mHttpClient.execute(mPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String info = EntityUtils.toString(entity);
						try {
							JSONObject jsonObject = new JSONObject(info);
							// succ is compared as a string, so only the exact text true counts; a
							// missing succ throws JSONException and ends as false.
							if (jsonObject.getString("succ").equals("true")) {
								StationName = jsonObject.getString("data");
								return true;
							} else {
								msg = jsonObject.getString("msg");
								return false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result) {
				// This must happen before MainTabsActivity opens, since uploads read the station
				// name from the session.
				AssistApplication.session.put("s_StationName", StationName);
				startActivity(new Intent(LoginActivity.this, MainTabsActivity.class));
				// finish removes the login screen, so pressing back from the home screen does not
				// return to it.
				finish();
			} else {
				// Example: a wrong password shows the server's 检测站代码或密码错误 as the toast.
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
