/*
 * Loads a list of records for the station stored in the session, shows them in a ListView, and
 * opens CarListActivity for a tapped row. Each load (on resume or when the refresh button is
 * pressed) first replaces bohuilist with a new empty list, then runs BoHuiListTask. The task shows
 * the shared progress dialog, posts a form request in the background, fills bohuilist from the
 * JSON "data" array, and then binds a new SimpleAdapter on the UI thread. Row taps read bohuilist
 * by position, so it must hold the same rows the adapter shows.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.jczxjb.R;
import com.example.jczxjb.domain.AssistApplication;
import com.example.jczxjb.domain.CommonUrl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private Context context;
	private ProgressDialog dialog; // 弹出框
	private ListView list;
	private ImageButton main_refresh;
	/**
	 * Replaced rather than cleared before each load, so the adapter still bound keeps its old rows
	 * until onPostExecute binds a new one.
	 */
	private List<HashMap<String, Object>> bohuilist = new ArrayList<HashMap<String, Object>>(); // 驳回列表
	/**
	 * Set only when the server answers with succ other than "true"; other failures leave its
	 * previous value.
	 */
	private String msg;
	private SimpleAdapter ItemAdapter;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = getBaseContext();

		dialog = new ProgressDialog(MainActivity.this);
		dialog.setTitle("提示信息");
		dialog.setMessage("列表数据加载，请稍后……");

		main_refresh = (ImageButton) findViewById(R.id.main_refresh);
		main_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same load sequence as onResume, triggered by hand.
				bohuilist = new ArrayList<HashMap<String, Object>>();
				new BoHuiListTask().execute(CommonUrl.JCZXJB_URL);
			}
		});

		list = (ListView) findViewById(R.id.main_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent();
				// Rows without a flapperNumber are ignored. Other rows pass five string extras
				// taken from the row map to CarListActivity.
				if (bohuilist.get(position).get("flapperNumber") != null) {
					intent.putExtra("Id", (String) bohuilist.get(position)
							.get("Id"));
					intent.putExtra("flapperNumber", (String) bohuilist
							.get(position).get("flapperNumber"));
					intent.putExtra("flapperType", (String) bohuilist
							.get(position).get("flapperType"));
					intent.putExtra("flapperTypeName", (String) bohuilist
							.get(position).get("flapperTypeName"));
					intent.putExtra("Status",
							(String) bohuilist.get(position).get("Status"));
					intent.setClass(MainActivity.this, CarListActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Runs on the first show after onCreate and again on every return to this screen, for example
	 * after leaving CarListActivity, so the list is always reloaded.
	 */
	protected void onResume() {
		super.onResume();
		bohuilist = new ArrayList<HashMap<String, Object>>();
		new BoHuiListTask().execute(CommonUrl.JCZXJB_URL);
	}

	// 关闭页面时关掉还在显示的提示框
	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}

	public class BoHuiListTask extends
			AsyncTask<String, Void, Boolean> {
		/**
		 * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
		 * request.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mPost = new HttpPost(params[0]);

			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			// "Method" selects the server operation, and "StationName" comes from the session map.
			pairs.add(new BasicNameValuePair("Method",
					"GetStationidReviewRejected"));
			pairs.add(new BasicNameValuePair("StationName", AssistApplication.session.get("s_StationName")));

			try {
				mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				HttpResponse response = mHttpClient.execute(mPost);
				int res = response.getStatusLine().getStatusCode();
				// Only a 200 response with a body is parsed; any other status falls through to
				// return false.
				if (res == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String info = EntityUtils.toString(entity);
						System.out.println("info-----------" + info);
						try {
							JSONObject jsonObject = new JSONObject(info);
							// "succ" is compared as the string "true", not as a JSON boolean.
							if (jsonObject.getString("succ").equals("true")) {
								String Data = jsonObject.getString("data");
								JSONArray nameList = new JSONArray(Data);
								for (int i = 0; i < nameList.length(); i++) {
									JSONObject item = nameList.getJSONObject(i);
									HashMap<String, Object> hashMap = new HashMap<String, Object>();
									hashMap.put("Id", item.getString("Id"));
									// A value starting with "T" gets a fixed prefix character, so
									// "T12345" is stored as that character followed by "T12345".
									// Other values are stored unchanged.
									if(item.getString("flapperNumber").startsWith("T"))
										hashMap.put("flapperNumber", "粤"+item.getString("flapperNumber"));
									else
										hashMap.put("flapperNumber", item.getString("flapperNumber"));
									hashMap.put("flapperType",
											item.getString("flapperType"));
									hashMap.put("flapperTypeName",
											item.getString("flapperTypeName"));
									hashMap.put("Status", item.getString("Status"));
									// Every row gets the same fixed StatusName label, which is
									// shown in the third column.
									hashMap.put("StatusName", "审核驳回");
									bohuilist.add(hashMap);
								}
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
			// Reached on a non-200 status, a null entity, or a JSON or I/O error. After a JSON
			// error partway through the array, bohuilist keeps the rows already added.
			return false;
		}

		/**
		 * Both branches bind the same key-to-view mapping: flapperNumber to hphm, flapperTypeName
		 * to hpzl, and StatusName to zt. On failure this shows whatever rows bohuilist holds,
		 * possibly none.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result) {
				Toast.makeText(getApplicationContext(), "列表数据加载成功！",
						Toast.LENGTH_SHORT).show();
				ItemAdapter = new SimpleAdapter(context, bohuilist,
						R.layout.main_item, new String[] { 
						"flapperNumber", "flapperTypeName",
						"StatusName" }, new int[] { R.id.hphm,
						R.id.hpzl, R.id.zt });
				list.setAdapter(ItemAdapter);
			} else {
				Toast.makeText(getApplicationContext(), msg,
						Toast.LENGTH_SHORT).show();
				ItemAdapter = new SimpleAdapter(context, bohuilist,
						R.layout.main_item, new String[] { 
						"flapperNumber", "flapperTypeName",
						"StatusName" }, new int[] { R.id.hphm,
						R.id.hpzl, R.id.zt });
				list.setAdapter(ItemAdapter);
			}
		}
	}
}
