/*
 * Shows, for one vehicle passed in by the starting intent, a list of photo types loaded from the
 * server, and lets the user open a photo screen for a row or confirm the upload. Each onResume
 * empties bupailist and starts BuPaiListTask, which fills it in the background and binds it to the
 * ListView in onPostExecute. Tapping a row hands that row's vehicle and photo-type values to
 * BuPaiTakePhotosActivity. The upload button runs ConfirmUploadTask, which closes the activity on
 * success. Both tasks share the msg field for the server's error text.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class BuPaiListActivity extends Activity implements OnClickListener{
	private TextView bupailist_title;
	private Button bupailist_back,bupailist_shangzhuan;
	private ListView list;
	private Intent intent;
	/**
	 * Filled by BuPaiListTask and read by the row click handler by position. It is replaced with a
	 * new list on every resume.
	 */
	private List<HashMap<String,Object>> bupailist=new ArrayList<HashMap<String,Object>>();
	private SimpleAdapter ItemAdapter;
	private Context context;
	private ProgressDialog dialog;
	/**
	 * Holds the server's msg from the last failed request. A non-200 reply or a parse failure
	 * leaves it unchanged, so the toast then shows the previous value, which starts out empty.
	 */
	private String msg="";
	private String CarNumber;//号牌号码
	private String CarTypeCode;//号牌种类代码
	private String CarTypeName;
	private String FjzlCode;//分辨类型
	private String FjzlName;//分辨类型名称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bupailist);
		context=getBaseContext();
		bupailist_title=(TextView)findViewById(R.id.bupailist_title);
		bupailist_back=(Button)findViewById(R.id.bupailist_back);
		list=(ListView)findViewById(R.id.bupailist_list);
		bupailist_shangzhuan=(Button)findViewById(R.id.bupailist_shangzhuan);
		bupailist_shangzhuan.setOnClickListener(this);
		bupailist_back.setOnClickListener(this);
		dialog=new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("列表数据加载，请稍后……");
		Intent GetIntent=this.getIntent();
		if(GetIntent!=null)
		{
			// The starting intent must carry CarNumber, CarTypeCode and CarTypeName extras,
			// because toString is called on each value that getStringExtra returns.
			CarNumber=GetIntent.getStringExtra("CarNumber").toString();
			CarTypeCode=GetIntent.getStringExtra("CarTypeCode").toString();
			CarTypeName=GetIntent.getStringExtra("CarTypeName").toString();
			bupailist_title.setText(CarNumber+","+CarTypeName);
		} 
		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				// The toast shows the tapped photo type's name before the next screen opens.
				Toast.makeText(getApplicationContext(), (String)bupailist.get(position).get("PhotoTypeName"), Toast.LENGTH_SHORT).show();
				// A row without a CarNumber only shows the toast and opens nothing.
				if(bupailist.get(position).get("CarNumber")!=null)
				{
					String CarNumber=(String)bupailist.get(position).get("CarNumber");
					String CarTypeCode=(String)bupailist.get(position).get("CarTypeCode");
					String CarTypeName=(String)bupailist.get(position).get("CarTypeName");
					String PhotoTypeName=(String)bupailist.get(position).get("PhotoTypeName");
					String PhotoTypeCode=(String)bupailist.get(position).get("PhotoTypeCode");
					// The values are passed on under the key names Hphm, HpzlCode, HpzlName,
					// XpCode and XpCodeName, which differ from the row's own keys.
					intent.putExtra("Hphm", CarNumber);
					intent.putExtra("HpzlCode", CarTypeCode);
					intent.putExtra("HpzlName", CarTypeName);
					intent.putExtra("XpCode", PhotoTypeCode);
					intent.putExtra("XpCodeName", PhotoTypeName);
					intent.setClass(BuPaiListActivity.this, BuPaiTakePhotosActivity.class);
					startActivity(intent);
				}
			}
			
		});
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch(v.getId())
		{
		case R.id.bupailist_back:
			finish();
			break;
		case R.id.bupailist_shangzhuan:
			// The upload request is made without the progress dialog. Its result is reported in
			// ConfirmUploadTask.onPostExecute.
			new ConfirmUploadTask().execute(CommonUrl.JCZXJB_URL);
			break;
		default:break;
		}
	}
	//页面resume
	@Override
	protected void onResume() {
		super.onResume();
		// Starting from an empty list keeps rows from an earlier resume out of the reload. The old
		// adapter keeps its old list until onPostExecute sets a new one.
		bupailist =new ArrayList<HashMap<String,Object>>();
		new BuPaiListTask().execute(CommonUrl.JCZXJB_URL);
	}

	// 关闭页面时关掉还在显示的提示框
	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it is not left showing if the activity closes while a load is
		// still running.
		dialog.dismiss();
		super.onDestroy();
	}
	//根据所选车辆信息，查询应补拍的图片列表
	public class BuPaiListTask extends AsyncTask<String,Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute dismisses it, whatever the result.
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			
			DefaultHttpClient mHttpClient = new DefaultHttpClient(); 
			HttpPost mPost = new HttpPost(params[0]);
			// Debug print. substring(1, length) drops the first character and needs a non-empty
			// CarNumber.
			System.out.println("info-----------"+params[0]+CarNumber.substring(1,CarNumber.length())+CarTypeCode);
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(); 
			// Only the Method field is posted; no vehicle values go into this request.
			pairs.add(new BasicNameValuePair("Method","GetVehicleImgRulesQuery"));
			try {
				mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpResponse response=null;
			try {
				response = mHttpClient.execute(mPost);
				int res = response.getStatusLine().getStatusCode();
				if(res == 200)
				{
					HttpEntity entity = response.getEntity();
					if(entity != null)
					{
						String info = EntityUtils.toString(entity);
						System.out.println("info-----------"+info);
						try {
							JSONObject jsonObject=new JSONObject(info);
							// The reply must hold a "succ" field that reads as "true", with "data"
							// holding a JSON array of objects that each have PhotoName, PhotoCode
							// and SequenceNumber.
							if(jsonObject.getString("succ").equals("true"))
							{
								String Data=jsonObject.getString("data");
								JSONArray nameList=new JSONArray(Data);
								for(int i=0;i<nameList.length();i++)
								{
									JSONObject item=nameList.getJSONObject(i);
									HashMap<String,Object> hashMap=new HashMap<String,Object>();
									// Each row repeats the vehicle values so the click handler can
									// read everything it needs from the row alone. "sort" is
									// stored but not shown in the list.
									hashMap.put("CarNumber", CarNumber);
									hashMap.put("CarTypeCode", CarTypeCode);
									hashMap.put("CarTypeName", CarTypeName);
									hashMap.put("PhotoTypeName", item.getString("PhotoName"));
									hashMap.put("PhotoTypeCode", item.getString("PhotoCode"));
									hashMap.put("sort", item.getString("SequenceNumber"));
									bupailist.add(hashMap);
								}
								// If a JSONException is thrown partway through the loop, the rows
								// added so far stay in the list and the method returns false.
								return true;
							}else
							{
								msg=jsonObject.getString("msg");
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
			if(result)
			{
				Toast.makeText(getApplicationContext(), "列表数据加载成功！", Toast.LENGTH_SHORT).show();
				// Binds CarNumber and PhotoTypeName to the two text views in each item layout.
				ItemAdapter = new SimpleAdapter(context,
						bupailist, R.layout.bupailist_item,  new String[]{ "CarNumber", "PhotoTypeName"},
								 new int[]{ R.id.bupailist_item_hphm, R.id.bupailist_item_jplx});
				list.setAdapter(ItemAdapter);
			}else
			{
				// The list is bound on failure too, so an empty or partly filled list is still
				// shown, next to the msg toast.
				ItemAdapter = new SimpleAdapter(context,
						bupailist, R.layout.bupailist_item,  new String[]{ "CarNumber", "PhotoTypeName"},
								 new int[]{ R.id.bupailist_item_hphm, R.id.bupailist_item_jplx});
				list.setAdapter(ItemAdapter);
				Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
			}
		}
		 
	}
	public class ConfirmUploadTask extends AsyncTask<String,Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			DefaultHttpClient mHttpClient = new DefaultHttpClient(); 
			HttpPost mPost = new HttpPost(params[0]);
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(); 
			pairs.add(new BasicNameValuePair("Method","ConfirmUpload"));
			// A plate that contains 粤T loses its first character, so "粤T12345" is sent as
			// "T12345". Any other plate is sent unchanged.
			if(CarNumber.contains("粤T"))
			{
				pairs.add(new BasicNameValuePair("flapperNumber",CarNumber.substring(1,CarNumber.length())));
			}else
			{
				pairs.add(new BasicNameValuePair("flapperNumber",CarNumber));
			}
			pairs.add(new BasicNameValuePair("flapperType",CarTypeCode));
			// The station name is read from the app-wide session map under s_StationName.
			pairs.add(new BasicNameValuePair("StationName",AssistApplication.session.get("s_StationName")));//查车站
			try {
				mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpResponse response=null;
			try {
				response = mHttpClient.execute(mPost);
				int res = response.getStatusLine().getStatusCode();
				if(res == 200)
				{
					HttpEntity entity = response.getEntity();
					if(entity != null)
					{
						String info = EntityUtils.toString(entity);
						try {
							JSONObject jsonObject=new JSONObject(info);
							// Only the succ field decides the result; the rest of the reply is
							// ignored on success.
							if(jsonObject.getString("succ").equals("true"))
							{
								return true;
							}else
							{
								msg=jsonObject.getString("msg");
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
			// On false, the server's msg is shown and the activity stays open.
			if(result)
			{
				Toast.makeText(getApplicationContext(),"(" +CarNumber+","+CarTypeName+")图片提交审核成功", Toast.LENGTH_SHORT).show();
				// Closing the activity returns the user to the previous screen.
				finish();
			}else
			{
				Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
