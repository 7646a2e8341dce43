/*
 * Shows the rejected photos of one vehicle and sends that vehicle back for review. The launching
 * screen passes the vehicle's Id, plate number, plate type code and type name. Every onResume
 * clears carlist and runs CarListTask, which posts GetVehicleReviewRejected with that Id, turns
 * each returned item into a row map and binds the rows to the ListView. Tapping a row forwards
 * that row's photo fields to BoHuiTakePhotosActivity, and returning from it reloads the list.
 * ConfirmUploadTask posts ConfirmUpload for the plate and closes the screen on success; it runs
 * from the upload button and also after any failed list load.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

/**
 * Implements View.OnClickListener itself, so one onClick serves both the back button and the
 * upload button.
 */
public class CarListActivity extends Activity implements View.OnClickListener {

	private Button Carlist_back;
	private TextView Carlist_title;
	/**
	 * Rows for the list, one map per rejected photo, keyed by the names set in CarListTask;
	 * replaced on every onResume and read by position in the item click handler.
	 */
	private List<HashMap<String, Object>> carlist = new ArrayList<HashMap<String, Object>>();
	private Button bhpailist_bhshangzhuan;
	/**
	 * Vehicle fields copied from the launching Intent; they label the title, are copied into every
	 * row and are sent by ConfirmUploadTask.
	 */
	private String Id="";
	private String flapperNumber="";
	private String flapperType="";
	private String flapperTypeName="";
	private String Status="";
	private ProgressDialog dialog;
	private ListView list;
	private SimpleAdapter ItemAdapter;
	private Context context;
	/**
	 * Server message from the last non-success reply, written in doInBackground and shown as a
	 * toast in onPostExecute of either task.
	 */
	private String msg;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carlist);
		
		// Base context kept for building the SimpleAdapter in CarListTask.onPostExecute.
		context=this.getBaseContext();

		Carlist_title = (TextView)findViewById(R.id.carlist_title);
		Carlist_back =  (Button) findViewById(R.id.carlist_back);	
		bhpailist_bhshangzhuan= (Button) findViewById(R.id.bhpailist_bhshangzhuan);	
		Carlist_back.setOnClickListener(this);
		bhpailist_bhshangzhuan.setOnClickListener(this);
		
		//获取传入的Intent
		Intent GetIntent = getIntent();
		if (GetIntent != null) {
			// Copied once from the Intent, so these values stay fixed for the life of the screen.
			Id=GetIntent.getStringExtra("Id").toString();
			flapperNumber=GetIntent.getStringExtra("flapperNumber").toString();
			flapperType=GetIntent.getStringExtra("flapperType").toString();
			flapperTypeName=GetIntent.getStringExtra("flapperTypeName").toString();
			Status=GetIntent.getStringExtra("Status").toString();
			// The title joins plate and type name with a comma, e.g. 粤TA1234 and 小型汽车号牌 give
			// "粤TA1234,小型汽车号牌".
			Carlist_title.setText(flapperNumber+","+flapperTypeName);
		}
		// Created once and reused by every CarListTask run; onDestroy dismisses it so a load still
		// running when the screen closes does not leave it showing.
		dialog=new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("列表数据加载，请稍后……");
		
		list=(ListView) findViewById(R.id.carlist_list);
		//为ListView添加事件监听
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent = new Intent();
				// Every row built in CarListTask gets flapperNumber from the activity field, so
				// this check passes for those rows; the row's photo fields and rejection reason
				// are forwarded unchanged.
				if (carlist.get(position).get("flapperNumber")!=null) {
			        intent.putExtra("Id", (String) carlist.get(position).get("Id"));
			        intent.putExtra("flapperNumber", (String) carlist.get(position).get("flapperNumber"));
			        intent.putExtra("flapperType", (String) carlist.get(position).get("flapperType"));
			        intent.putExtra("flapperTypeName", (String) carlist.get(position).get("flapperTypeName"));
			        intent.putExtra("PhotoName", (String) carlist.get(position).get("PhotoName"));
			        intent.putExtra("PhotoCode", (String) carlist.get(position).get("PhotoCode"));
			        intent.putExtra("PhotoUrl", (String) carlist.get(position).get("PhotoUrl"));
			        intent.putExtra("Disqualification", (String) carlist.get(position).get("Disqualification"));
			        intent.putExtra("DisqualificationName", (String) carlist.get(position).get("DisqualificationName"));
			        intent.setClass(CarListActivity.this, BoHuiTakePhotosActivity.class);
			        startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.carlist_back:
				finish();
				break;
			case R.id.bhpailist_bhshangzhuan:
				// Submits the vehicle for review straight away; on success ConfirmUploadTask
				// closes this screen.
				new ConfirmUploadTask().execute(CommonUrl.JCZXJB_URL);
				break;
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new list rather than clearing the old one, so the adapter keeps its previous rows
		// until CarListTask binds a new adapter in onPostExecute.
		carlist=new ArrayList<HashMap<String, Object>>();
		// Runs on every resume, including the first after onCreate and each return from
		// BoHuiTakePhotosActivity.
		new CarListTask().execute(CommonUrl.JCZXJB_URL);
	}

	// 关闭页面时关掉还在显示的提示框
	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}
	
	
	//查询被驳回的相片列表
	public class CarListTask extends AsyncTask<String, Void, Boolean> 
	{
		@Override  
		protected void onPreExecute() 
		{  
			super.onPreExecute();
			// Shown for the whole load; onPostExecute dismisses it first, whatever the result.
			dialog.show();
		}  
		@Override
		protected Boolean doInBackground(String... params) 
		{
			//实例化HttpClient对象
			DefaultHttpClient mHttpClient=new DefaultHttpClient();
			//实例化HttpPost对象
			HttpPost mPost = new HttpPost(params[0]);
			//使用NameValuePair来保存要传递的Post参数   
	        List<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
	        //添加要传递的参数 
	        pairs.add(new BasicNameValuePair("Method","GetVehicleReviewRejected"));
	        // Id is the vehicle Id received from the launching Intent.
	        pairs.add(new BasicNameValuePair("VAId",Id));
	        try {  
	            //设置字符集    
	            HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");  
	            //请求httppost对象设置HttpEntity对象  
	            mPost.setEntity(entity);  
	        } catch (UnsupportedEncodingException e) {  
	            e.printStackTrace();  
	        }      
	        try {
	        	//使用execute方法发送HTTP Post请求，并返回httpResponse对象 
	            HttpResponse response = mHttpClient.execute(mPost);
	            //通过返回的httpResponse对象判断请求是否成功(状态码为：200)
	            int res = response.getStatusLine().getStatusCode();  
	            // A status other than 200, a missing body, a JSON error or an IO error all reach
	            // the final return false without setting msg.
	            if(res == 200){  
	            	//获得返回的httpEntity对象  
	                HttpEntity entity = response.getEntity();  
	                if(entity!= null){  
	                	//转换为字符串  
	                	String info = EntityUtils.toString(entity);
	                	System.out.println("info-----------"+info);
	                	try  
	                    {  
	                        JSONObject jsonObject = new JSONObject(info);
	                        
		                	  String result=jsonObject.getString("succ");
		                	  
		                	  // succ is read as text, so only a value whose string form is exactly
		                	  // "true" counts as success.
		                	  if (result.equals("true")) {
			                	  String Data=jsonObject.getString("data");
			                	  // data is read as text and parsed again, so this works whether
			                	  // the server sends an array or a string holding one.
			                	  JSONArray nameList = new JSONArray(Data);
			                      for (int i = 0; i < nameList.length(); i++)
			                      {
			                          JSONObject item = nameList.getJSONObject(i);
			                          // Each row mixes the item's per-photo fields with this
			                          // screen's vehicle fields; StatusName is the same fixed
			                          // label on every row.
			                          HashMap<String,Object> hashMap = new HashMap<String,Object>();
			                          hashMap.put("Id", item.getString("Id"));
			                          hashMap.put("flapperNumber", flapperNumber);
			                          hashMap.put("flapperType", flapperType);
			                          hashMap.put("flapperTypeName", flapperTypeName);
			                          hashMap.put("PhotoName", item.getString("PhotoName"));
			                          hashMap.put("PhotoCode", item.getString("PhotoCode"));
			                          hashMap.put("PhotoUrl", item.getString("PhotoUrl"));
			                          hashMap.put("Disqualification", item.getString("Disqualification"));
			                          hashMap.put("DisqualificationName", item.getString("DisqualificationName"));
			                          hashMap.put("StatusName", "相片驳回");
			                          // Rows are added in server order, so a list position is the
			                          // same index in carlist.
			                          carlist.add(hashMap);
			                      }
		                          return true;
		                	 }else {
		                		// On a non-success reply the server's msg is kept for the toast
		                		// and no rows are added.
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
		protected void onPostExecute(Boolean result)
		{  
			super.onPostExecute(result);
		    dialog.dismiss();
		    if (result) {
		    	Toast.makeText(getApplicationContext(), "列表数据加载成功！", Toast.LENGTH_SHORT).show();
		    	// Maps three row keys onto the three TextViews of carlist_item: plate, photo name
		    	// and the fixed status label.
		    	ItemAdapter=new SimpleAdapter(context,
		    		carlist,R.layout.carlist_item,
		    		new String[]{"flapperNumber","PhotoName","StatusName"},
		    		new int[]{R.id.carlist_item_hphm,R.id.carlist_item_jplx,R.id.carlist_item_jpzt});
		    	list.setAdapter(ItemAdapter);
			}else {
				//显示适配器  
				ItemAdapter=new SimpleAdapter(context,
			    		carlist,R.layout.carlist_item,
			    		new String[]{"flapperNumber","PhotoName","StatusName"},
			    		new int[]{R.id.carlist_item_hphm,R.id.carlist_item_jplx,R.id.carlist_item_jpzt});
			    list.setAdapter(ItemAdapter);
		    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				// A failed load, including a non-success reply, sends the same submission that the
				// upload button sends.
				new ConfirmUploadTask().execute(CommonUrl.JCZXJB_URL);
			}
		    
		}
	}
	//确认上传，提交审核
	public class ConfirmUploadTask extends AsyncTask<String, Void, Boolean> 
	{
		@Override  
		protected void onPreExecute() 
		{  
			super.onPreExecute();
			
		}  
		@Override
		protected Boolean doInBackground(String... params) 
		{
			//实例化HttpClient对象
			DefaultHttpClient mHttpClient=new DefaultHttpClient();
			//实例化HttpPost对象
			HttpPost mPost = new HttpPost(params[0]);
			//使用NameValuePair来保存要传递的Post参数   
	        List<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
	        //添加要传递的参数 
	        pairs.add(new BasicNameValuePair("Method","ConfirmUpload"));
	        // A plate containing 粤T loses its first character, e.g. 粤TA1234 is sent as TA1234;
	        // other plates are sent as they are.
	        if (flapperNumber.contains("粤T")) {
	        	pairs.add(new BasicNameValuePair("flapperNumber",flapperNumber.substring(1, flapperNumber.length())));
			}else
			{
				pairs.add(new BasicNameValuePair("flapperNumber",flapperNumber)); 
			}
	        pairs.add(new BasicNameValuePair("flapperType",flapperType));
	        // StationName comes from the shared session map under the key s_StationName.
	        pairs.add(new BasicNameValuePair("StationName",AssistApplication.session.get("s_StationName")));
	        
	        try {  
	            //设置字符集    
	            HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");  
	            //请求httppost对象设置HttpEntity对象  
	            mPost.setEntity(entity);  
	        } catch (UnsupportedEncodingException e) {  
	            e.printStackTrace();  
	        }      
	        try {
	        	//使用execute方法发送HTTP Post请求，并返回httpResponse对象 
	            HttpResponse response = mHttpClient.execute(mPost);
	            //通过返回的httpResponse对象判断请求是否成功(状态码为：200)
	            int res = response.getStatusLine().getStatusCode();  
	            if(res == 200){  
	            	//获得返回的httpEntity对象  
	                HttpEntity entity = response.getEntity();  
	                if(entity!= null){  
	                	//转换为字符串  
	                	String info = EntityUtils.toString(entity);
	                	try  
	                    {  
	                        JSONObject jsonObject = new JSONObject(info);
	                        
		                	  String result=jsonObject.getString("succ");
		                	  
		                	  // Only the reply's succ is used; a success carries no further data.
		                	  if (result.equals("true")) {
		                          return true;
		                	 }else {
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
		protected void onPostExecute(Boolean result)
		{  
			super.onPostExecute(result);
			// Success shows a toast naming plate and type and closes the screen; failure shows
			// only the server message and keeps the screen open.
			if (result) {
				Toast.makeText(getApplicationContext(), "("+flapperNumber+","+flapperTypeName+")图片提交审核成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
