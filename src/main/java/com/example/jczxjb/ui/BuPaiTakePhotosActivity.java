/*
 * Takes one missing photo of a vehicle and uploads it. The plate and photo codes come in as intent
 * extras. The take button launches the camera with a fixed output file, and onActivityResult
 * decodes that file, downsampled, into the ScaleView and keeps the bitmap in photo. The next
 * button runs UploadPhotosTask, which posts the photo as BASE64 together with the station name
 * saved at login. Success toasts and closes the screen; a refusal toasts the server's msg and
 * stays.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jczxjb.R;
import com.example.jczxjb.ScaleView.ScaleView;
import com.example.jczxjb.domain.AssistApplication;
import com.example.jczxjb.domain.CommonUrl;

import java.io.File;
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

import static com.example.jczxjb.ui.BoHuiTakePhotosActivity.IMAGE_CAPTURE_NAME;
import static com.example.jczxjb.ui.BoHuiTakePhotosActivity.REQUEST_CODE_TAKE_PICTURE;
import static com.example.jczxjb.ui.BoHuiTakePhotosActivity.SAVE_PATH_IN_SDCARD;
import static com.example.jczxjb.ui.BoHuiTakePhotosActivity.SDCARD_ROOT_PATH;

/**
 * 补拍照片
 */
public class BuPaiTakePhotosActivity extends Activity implements OnClickListener {

	private TextView Takephotos_title;//车辆
	private TextView Takephotos_name;//照片名称
	private ScaleView Takephotos_photos;//照片
	private Button Takephotos_take;//拍照
	private ProgressDialog dialog;
	/**
	 * Non-null only after a capture returned RESULT_OK. It is cleared before each new capture, so
	 * the next button refuses until the camera succeeds again.
	 */
	private Bitmap photo = null;// 存放拍摄后的图片
	private String Hphm = "";//号牌号码
	private String HpzlCode = "";//号牌种类代码
	private String HpzlName = "";//号牌种类名称
	private String XpCode = "";//照片编号
	private String XpCodeName = "";//照片名称
	/**
	 * Filled on the UI thread in onPreExecute and read afterwards by doInBackground.
	 */
	private String BASE64 = "";//图片BASE64编码
	/**
	 * Set only when the server answers with a succ other than true; network or parse failures
	 * leave the previous value, which is empty at first.
	 */
	private String msg = "";//提示信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bupaitakephotos);
		Takephotos_title = (TextView) findViewById(R.id.bupaitakephotos_title);
		Takephotos_name = (TextView) findViewById(R.id.bupaitakephotos_name);
		Takephotos_photos = (ScaleView) findViewById(R.id.bupaitakephotos_photos);
		Takephotos_take = (Button) findViewById(R.id.bupaitakephotos_take);
		Takephotos_take.setOnClickListener(this);
		findViewById(R.id.bupaitakephotos_xyb).setOnClickListener(this);
		findViewById(R.id.bupaitakephotos_back).setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("图片正在上传，请稍后……");

		// BuPaiListActivity supplies all five extras, as NeededPhotosTest checks; the title reads
		// (plate,type name).
		Intent GetIntent = getIntent();
		Hphm = GetIntent.getStringExtra("Hphm");
		HpzlCode = GetIntent.getStringExtra("HpzlCode");
		HpzlName = GetIntent.getStringExtra("HpzlName");
		XpCode = GetIntent.getStringExtra("XpCode");
		XpCodeName = GetIntent.getStringExtra("XpCodeName");
		Takephotos_title.setText("(" + Hphm + "," + HpzlName + ")");
		Takephotos_name.setText(XpCodeName);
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
			case R.id.bupaitakephotos_take:
				photo = null;
				if (BoHuiTakePhotosActivity.isHasSdcard()) {
					// EXTRA_OUTPUT makes the camera write the full-size image into this file;
					// mkdirs creates the folder first so the camera has somewhere to write.
					File vFile = new File(SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD, IMAGE_CAPTURE_NAME);
					vFile.getParentFile().mkdirs();
					Intent vIntentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					vIntentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
					startActivityForResult(vIntentFromCapture, REQUEST_CODE_TAKE_PICTURE);
				} else {
					Toast.makeText(this, "请插入SD卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.bupaitakephotos_xyb:
				if (photo != null) {
					// The upload URL is passed in and read back as params[0].
					new UploadPhotosTask().execute(CommonUrl.JCZXJB_URL);
				} else {
					Toast.makeText(this, "请先进行拍照", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bupaitakephotos_back:
				finish();
				break;
		}
	}

	// 拍照返回后读取相机写入的图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is not read, because with EXTRA_OUTPUT set the picture exists only in the file
		// named by the same three constants.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TAKE_PICTURE) {
			String fileName = SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD + IMAGE_CAPTURE_NAME;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the dimensions, which computeSampleSize turns into
			// inSampleSize, so the second decode loads a reduced bitmap instead of the full camera
			// image.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			options.inSampleSize = BoHuiTakePhotosActivity.computeSampleSize(options, -1, 1920000);
			options.inJustDecodeBounds = false;
			photo = BitmapFactory.decodeFile(fileName, options);
			// Setting the drawable on ScaleView refits the image to the view.
			Takephotos_photos.setImageDrawable(new BitmapDrawable(getResources(), photo));
			Takephotos_take.setText("重拍");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 补拍图片上传进程
	 */
	public class UploadPhotosTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread, so the dialog is showing and BASE64 is ready before
			// doInBackground starts.
			dialog.show();
			BASE64 = BoHuiTakePhotosActivity.bitmapToBase64(photo);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			HttpPost mPost = new HttpPost(params[0]);
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("Method", "UploadTempImage"));
			// The form drops the first character of such plates: 粤T24680 goes up as T24680, the
			// same form the tests use when confirming.
			if (Hphm.contains("粤T")) {
				pairs.add(new BasicNameValuePair("flapperNumber", Hphm.substring(1, Hphm.length())));
			} else {
				pairs.add(new BasicNameValuePair("flapperNumber", Hphm));
			}
			pairs.add(new BasicNameValuePair("flapperType", HpzlCode));
			pairs.add(new BasicNameValuePair("flapperTypeName", HpzlName));
			// Set by LoginActivity after a successful login.
			pairs.add(new BasicNameValuePair("StationName", AssistApplication.session.get("s_StationName")));
			pairs.add(new BasicNameValuePair("PhotoName", XpCodeName));
			pairs.add(new BasicNameValuePair("PhotoCode", XpCode));
			pairs.add(new BasicNameValuePair("PhotoData", BASE64));
			try {
				mPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				HttpResponse response = mHttpClient.execute(mPost);
				// Success needs status 200, a body, valid JSON and succ equal to the string true.
				// A readable refusal copies msg, and every other failure falls through to false.
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						String info = EntityUtils.toString(entity);
						try {
							JSONObject jsonObject = new JSONObject(info);
							if (jsonObject.getString("succ").equals("true")) {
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
			// The dialog is closed in both outcomes before any toast is shown.
			dialog.dismiss();
			if (result) {
				Toast.makeText(getApplicationContext(), "(" + Hphm + "," + XpCodeName + ")" + "图片上传成功", Toast.LENGTH_SHORT).show();
				// On success the screen closes; on failure it stays, so the user can try again.
				finish();
			} else {
				// Example: a refusal with msg 照片编号不存在 shows (照片编号不存在)网络问题不能上传图片！.
				Toast.makeText(getApplicationContext(), "(" + msg + ")" + "网络问题不能上传图片！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
