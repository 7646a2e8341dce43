/*
 * Takes a plate number and plate type from the user, checks the vehicle with the server, then
 * opens the next screen. GetHpzlList fills the type spinner with "code:name" entries. The radio
 * group sets Type, which chooses between the photo screen and the BuPaiList screen. Pressing es_cr
 * runs CarTask, which posts GetVehicleChecking with the plate, type code, type name and station,
 * and stores the server's msg and fp. Its onPostExecute uses the result, Type and fp to show an
 * error, ask before retaking photos, or start the next activity with the plate and type.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

public class EnterSearch extends Activity {

	private EditText hphm;
	private Spinner hpzl;
	private Button es_cr;
	private Intent intent;
	private String Hphm ;
	private ProgressDialog dialog;
	/**
	 * false while isPayDepositTrue is checked, which is the default, and true for the other
	 * choice; read only after a successful check.
	 */
	private boolean Type=false;
	private Context context;
	/**
	 * fp from the last successful check; when Type is true it decides whether the user is asked
	 * before TakePhotosActivity opens.
	 */
	private boolean fp=false;
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Set in CarTask from the selected spinner entry and passed as extras to the next screen.
	 */
	private String HpzlCode;
	private String HpzlName;
	private String msg = "";
	private RadioButton isPayDepositTrue;
	private RadioGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entersearch);

		hphm = (EditText) findViewById(R.id.es_hphm);
		hpzl = (Spinner) findViewById(R.id.spinner_hpzl);
		es_cr = (Button) findViewById(R.id.es_cr);
		es_cr.setOnClickListener(EnterCr);
		//默认填入号牌前缀
		hphm.setText("粤T");
		// Puts the cursor after the default prefix, so typing continues the plate.
		hphm.setSelection(hphm.getText().toString().length());
		GetHpzlList();
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("车辆正在验证，请稍后……");
		isPayDepositTrue = (RadioButton) this.findViewById(R.id.isPayDepositTrue);
		// Checked before the listener is attached, so this first check leaves Type at its default
		// false.
		isPayDepositTrue.setChecked(true);
		group = (RadioGroup) this.findViewById(R.id.radPayOrNot);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId ==isPayDepositTrue.getId()){
			Type=false;
			}else{
			Type=true;
			}
			}
		});
	}

	// 关闭页面时关掉还在显示的提示框
	@Override
	protected void onDestroy() {
		dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Each entry is a two-digit code, a colon and a name; CarTask splits the selected entry at the
	 * first colon, so new types must keep this format.
	 */
	public void GetHpzlList() {
		list.add("01:大型汽车号牌");
		list.add("02:小型汽车号牌");
		list.add("03:使馆汽车号牌");
		list.add("04:领馆汽车号牌"); 
		list.add("05:境外汽车号牌"); 
		list.add("06:外籍汽车号牌"); 
		list.add("07:两、三轮摩托车号牌"); 
		list.add("08:轻便摩托车号牌"); 
		list.add("11:境外摩托车号牌");
		list.add("12:外籍摩托车号牌");
		list.add("13:农用运输车号牌");
		list.add("14:拖拉机号牌");
		list.add("15:挂车号牌");
		list.add("16:教练汽车号牌");
		list.add("17:教练摩托车号牌");
		list.add("18:试验汽车号牌");
		list.add("19:试验摩托车号牌");
		list.add("20:临时入境汽车号牌");
		list.add("21:临时入境摩托车号牌");
		list.add("22:临时行驶车号牌");
		list.add("23:警用汽车号牌");
		list.add("24:警用摩托号牌");
		list.add("99:其他号牌");
	
		// 为下拉列表定义一个适配器
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		hpzl.setAdapter(adapter);
		// 添加事件Spinner事件监听
		hpzl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Both callbacks only keep the spinner visible; the selection is read later in
			// CarTask, not stored here.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				parent.setVisibility(View.VISIBLE);
			}
			public void onNothingSelected(AdapterView<?> parent) {
				parent.setVisibility(View.VISIBLE);
			}
		});
	}
	View.OnClickListener EnterCr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's context is kept so the next activity can be started once the
			// check finishes.
			context=v.getContext();
			//查询车辆基本信息
			new CarTask().execute(CommonUrl.JCZXJB_URL);		
		}
	};
	
	//查询车辆基本信息
	public class CarTask extends AsyncTask<String, Void, Boolean> 
	{
		@Override  
		protected void onPreExecute() 
		{  
			super.onPreExecute();
			dialog.show();
			// Cleared on each run, so a request that fails before the server answers shows an
			// empty toast instead of an older message.
			msg = "";
		}  
		@Override
		protected Boolean doInBackground(String... params) 
		{
			// The plate is trimmed and upper-cased, e.g. " 粤ta123 " becomes "粤TA123".
			Hphm=hphm.getText().toString().trim().toUpperCase();
			//号牌类型		
			HpzlCode= hpzl.getSelectedItem().toString().substring(0, hpzl.getSelectedItem().toString().indexOf(":"));
			HpzlName= hpzl.getSelectedItem().toString().substring(hpzl.getSelectedItem().toString().indexOf(":")+1,hpzl.getSelectedItem().toString().length());
			//实例化HttpClient对象
			DefaultHttpClient mHttpClient=new DefaultHttpClient();
			//实例化HttpPost对象
			HttpPost mPost = new HttpPost(params[0]);
			//使用NameValuePair来保存要传递的Post参数   
	        List<BasicNameValuePair> pairs=new ArrayList<BasicNameValuePair>();
	        //添加要传递的参数
	        pairs.add(new BasicNameValuePair("Method","GetVehicleChecking"));
	        // The first character of the plate is dropped before sending, e.g. 粤TA123 is sent as
	        // TA123; an empty plate is sent empty.
	        pairs.add(new BasicNameValuePair("flapperNumber",Hphm.length() > 0 ? Hphm.substring(1, Hphm.length()) : Hphm));
	        pairs.add(new BasicNameValuePair("flapperType",HpzlCode));
	        pairs.add(new BasicNameValuePair("flapperTypeName",HpzlName));
	        pairs.add(new BasicNameValuePair("StationName",AssistApplication.session.get("s_StationName")));

	        try {  
	            //设置字符集    
	            HttpEntity entity = new UrlEncodedFormEntity(pairs,
	                    "UTF-8");  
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
	            // A status other than 200, a missing body, a JSON error or an IO error all end in
	            // return false with msg still empty.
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
		                	  
		                	  // Both branches keep the server's msg; on success it becomes the
		                	  // text of the retake question.
		                	  if (result.equals("true")) {
		                		  msg=jsonObject.getString("msg");
		                		  fp=jsonObject.getBoolean("fp");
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
			dialog.dismiss();
			// Failure shows only msg; a success is routed by Type, and on the photo path also by
			// fp.
			if (!result) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			} else if (Type) {
				// When fp is true the user sees the server msg followed by a question; yes opens
				// TakePhotosActivity with the same extras as the direct path, and cancel only
				// closes the dialog.
				if (fp) {
					AlertDialog.Builder builder = new AlertDialog.Builder( EnterSearch.this);
					builder.setMessage(msg+",是否重新拍照?");
					builder.setTitle("提示");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which)
						{
							dialog.dismiss();
							
						    intent = new Intent(context, TakePhotosActivity.class);
						    intent.putExtra("Hphm", Hphm);
						    intent.putExtra("HpzlCode", HpzlCode);
						    intent.putExtra("HpzlName", HpzlName);
						    context.startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which)
						{
						dialog.dismiss();
						}
					});
					builder.create().show();
				}else {
					intent = new Intent(context,TakePhotosActivity.class);
				    intent.putExtra("Hphm", Hphm);
				    intent.putExtra("HpzlCode", HpzlCode);
				    intent.putExtra("HpzlName", HpzlName);
				    context.startActivity(intent);
				}
			}else{
		    	// With Type false the check leads to BuPaiListActivity, which gets the plate and
		    	// type under CarNumber, CarTypeCode and CarTypeName.
		    	intent = new Intent(context, BuPaiListActivity.class);
		        intent.putExtra("CarNumber", Hphm);
		        intent.putExtra("CarTypeCode", HpzlCode);
		        intent.putExtra("CarTypeName", HpzlName);
		        context.startActivity(intent); 
			}
		}
	}
}
