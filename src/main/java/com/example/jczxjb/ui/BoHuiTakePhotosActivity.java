/*
 * Shows an inspection photo that was rejected, lets the user retake it with the camera, and
 * uploads the replacement to the server. onCreate reads the point and photo details from the
 * launching Intent and starts DownloadPhotosTask, which fetches the rejected image as Base64 and
 * shows it in the ScaleView. The take button clears the current photo and starts the camera, which
 * writes to a fixed file on external storage; onActivityResult decodes that file into the photo
 * field. The submit button runs UploadPhotosTask only once photo is set, encoding it to Base64 and
 * posting it with the same point fields. Both tasks share the msg field for the server's error
 * text and show or dismiss their own ProgressDialog.
 */
package com.example.jczxjb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jczxjb.R;
import com.example.jczxjb.ScaleView.ScaleView;
import com.example.jczxjb.domain.AssistApplication;
import com.example.jczxjb.domain.CommonUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驳回重拍照
 */
public class BoHuiTakePhotosActivity extends Activity implements
		OnClickListener {

	private TextView Takephotos_title;//照片标题
	private TextView Takephotos_name;//照片名称
	/**
	 * Zoomable view that first shows the downloaded rejected image and later the newly taken
	 * photo.
	 */
	private ScaleView Takephotos_photos;//照片
	private Button Takephotos_take;//拍照
	private Button Takephotos_xyb;//提交
	private Button Takephotos_back;//返回
	private Context context = null;
	private ProgressDialog dialog;
	private ProgressDialog dialog2;
	/**
	 * Status icon whose background switches to the ok drawable once a new photo has been decoded
	 * from the capture file.
	 */
	private ImageButton bohui_zt;
	private Intent intent;

	private String picPath = null;// 图片在SD卡上的路径
	/**
	 * The new photo to upload; null means no usable capture yet, and the submit button checks this
	 * before uploading.
	 */
	Bitmap photo = null;// 存放拍摄后的图片
	private int selectCode = 1, cameraCode = 2;// 选择图片,相机编码
	private String Id = "";//巡检ID
	private String flapperNumber = "";//点位编号
	private String flapperType = "";//点位类型编号
	private String flapperTypeName = "";//点位类型名称
	private String PhotoName = "";//图片标题
	private String PhotoCode = "";//图片编号
	private String PhotoUrl = "";//图片URL
	/**
	 * Read from the Intent but not sent in either request.
	 */
	private String Disqualification = "";//作废标记
	private String DisqualificationName = "";//作废标记名
	private String BASE64 = "";//图片BASE64编码
	/**
	 * Base64 text of the rejected image from the download response, decoded in
	 * DownloadPhotosTask.onPostExecute.
	 */
	private String oldBASE64 = "";//驳回的图片BASE64编码
	/**
	 * Last "msg" value from a failed server reply, written by either task, so a failure toast can
	 * show an empty or older message if no new one was parsed.
	 */
	private String msg = "";//提示信息

	private List<HashMap<String, Object>> photoslist = new ArrayList<HashMap<String, Object>>();

	int maxH = 200;// 图片高
	/**
	 * Only set on the path where the camera returns a thumbnail in the result extras instead of
	 * writing a file.
	 */
	Bitmap bitmap;
	// SD卡根目录
	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	// 要保存的图片地址设置,图片地址在SDCARD
	public static final String SAVE_PATH_IN_SDCARD = "/bi.data/";

	// 用来生成文件
	public static final String IMAGE_CAPTURE_NAME = "cameraTmp.jpg";

	// 拍照请求码
	public static final int REQUEST_CODE_TAKE_PICTURE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏标题栏
		setContentView(R.layout.bohuitakephotos);
		Takephotos_title = (TextView) this.findViewById(R.id.bohuitakephotos_title);
		Takephotos_name = (TextView) this.findViewById(R.id.bohuitakephotos_name);
		Takephotos_photos = (ScaleView) this.findViewById(R.id.bohuitakephotos_photos);
		bohui_zt = (ImageButton) this.findViewById(R.id.bohui_zt);
		Takephotos_photos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		Takephotos_take = (Button) this.findViewById(R.id.bohuitakephotos_take);
		Takephotos_xyb = (Button) this.findViewById(R.id.bohuitakephotos_xyb);
		Takephotos_back = (Button) this.findViewById(R.id.bohuitakephotos_back);
		Takephotos_take.setOnClickListener(this);
		Takephotos_xyb.setOnClickListener(this);
		Takephotos_back.setOnClickListener(this);

		// 上传提示框
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示信息");
		dialog.setMessage("图片正在上传，请稍后……");
		// 下载提示框
		dialog2 = new ProgressDialog(this);
		dialog2.setTitle("提示信息");
		dialog2.setMessage("图片加载中，请稍后……");

		// Every extra is read with toString(), so the launching screen must supply all nine keys.
		Intent GetIntent = this.getIntent();
		if (null != GetIntent) {
			Id = GetIntent.getStringExtra("Id").toString();
			flapperNumber = GetIntent.getStringExtra("flapperNumber").toString();
			flapperType = GetIntent.getStringExtra("flapperType").toString();
			flapperTypeName = GetIntent.getStringExtra("flapperTypeName").toString();
			PhotoName = GetIntent.getStringExtra("PhotoName").toString();
			PhotoCode = GetIntent.getStringExtra("PhotoCode").toString();
			PhotoUrl = GetIntent.getStringExtra("PhotoUrl").toString();
			Disqualification = GetIntent.getStringExtra("Disqualification").toString();
			DisqualificationName = GetIntent.getStringExtra("DisqualificationName").toString();

			// Title shows the point as "(number,typeName)", for example "(粤T123,TypeA)".
			Takephotos_title.setText("("+flapperNumber+","+flapperTypeName+")");
			Takephotos_name.setText(PhotoName);
			// Runs after the fields above are set, because doInBackground reads PhotoUrl from this
			// Activity on a worker thread.
			new DownloadPhotosTask().execute(CommonUrl.JCZXJB_URL);
		}
	}

	// 关闭页面时关掉还在显示的提示框
	@Override
	protected void onDestroy() {
		// Dismisses both dialogs so a task still running when the screen closes does not leave a
		// dialog attached to a destroyed window.
		dialog.dismiss();
		dialog2.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.bohuitakephotos_take:
				// Clearing the photo before the camera opens means a cancelled or failed capture
				// leaves photo null and the view empty, so submit refuses until a new shot exists.
				destroyBitmap();//释放当前位图
				// The camera is told to write into a file on external storage, so nothing is
				// launched when that storage is not mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File vFile = new File(SDCARD_ROOT_PATH
							+ SAVE_PATH_IN_SDCARD, IMAGE_CAPTURE_NAME);

					// Creates only the parent folder; the camera app creates or overwrites
					// cameraTmp.jpg itself, so each capture replaces the previous one.
					if (!vFile.exists()) {
						File vDirPath = vFile.getParentFile();
						vDirPath.mkdirs();
					}

					// 拍照
					Intent vIntentFromCapture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Passing EXTRA_OUTPUT makes the camera save the full-size image to this file,
					// which onActivityResult then reads back by the same path.
					vIntentFromCapture.putExtra(  //用于保存调用相机拍照后所生成的文件
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(SDCARD_ROOT_PATH
									+ SAVE_PATH_IN_SDCARD, IMAGE_CAPTURE_NAME)));

					startActivityForResult(vIntentFromCapture,
							REQUEST_CODE_TAKE_PICTURE);
				} else {
					Toast.makeText(BoHuiTakePhotosActivity.this, "请插入SD卡",
							Toast.LENGTH_LONG).show();
				}

				break;
			case R.id.bohuitakephotos_xyb:
				// Upload is allowed only after a capture, since photo is cleared by destroyBitmap
				// on each take and set only in onActivityResult.
				if(photo != null){
					new UploadPhotosTask().execute(CommonUrl.JCZXJB_URL);
				}else{
					Toast.makeText(BoHuiTakePhotosActivity.this, "请先进行拍照",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bohuitakephotos_back:
				this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 驳回图片上传进程
	 */
	public class UploadPhotosTask extends AsyncTask<String, Void, Boolean>//判断是否上传进程执行成功了，所以第三参数用Boolean
	{
		@Override
		protected void onPreExecute() {//启动进程，显示进程的初始化
			super.onPreExecute();
			dialog.show();
			// Encodes on the main thread before doInBackground starts, so the worker only reads
			// the finished BASE64 string.
			BASE64 = bitmapToBase64(photo);
		}
		@Override
		protected Boolean doInBackground(String... params) {//将访问网络的方法写这里
			HttpClient mHttpClient = new DefaultHttpClient();//客户端对象
			// 封装Post请求
			HttpPost mPost = new HttpPost(params[0]);//请求对象
			//封装post的请求参数
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();//请求参数集合
			params1.add(new BasicNameValuePair("Method", "UploadTempImageReviewRejected"));
			params1.add(new BasicNameValuePair("Id", Id));
			// Plate-style numbers containing "粤T" are sent without their first character, e.g.
			// "粤T123" becomes "T123"; other numbers are sent unchanged.
			if(flapperNumber.contains("粤T")){
				params1.add(new BasicNameValuePair("flapperNumber", flapperNumber.substring(1,flapperNumber.length())));
			}else{
				params1.add(new BasicNameValuePair("flapperNumber", flapperNumber));
			}
			params1.add(new BasicNameValuePair("flapperType", flapperType));
			params1.add(new BasicNameValuePair("flapperTypeName", flapperTypeName));
			// Station name comes from the app-wide session map filled elsewhere, under the key
			// "s_StationName".
			params1.add(new BasicNameValuePair("StationName", AssistApplication.session.get("s_StationName")));
			params1.add(new BasicNameValuePair("PhotoName", PhotoName));
			params1.add(new BasicNameValuePair("PhotoCode", PhotoCode));
			// The whole JPEG travels as a Base64 form field, so request size grows with image size
			// at quality 60.
			params1.add(new BasicNameValuePair("PhotoData", BASE64));

			HttpResponse hResponse = null;
			try {
				// UTF-8 form encoding keeps Chinese values such as the point type name intact on
				// the server side.
				mPost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));//UTF_8防止乱码
			} catch (UnsupportedEncodingException e) {//处理Header中的编码
				e.printStackTrace();
			}
			try {
				//调用合适的执行方法，必须返回HttpResponse
				hResponse = mHttpClient.execute(mPost);//执行post请求
				
				if (hResponse.getStatusLine().getStatusCode() == 200) {
					hResponse.getEntity();
				}
				// 不论状态码如何都解析响应正文
				HttpEntity getEntry = hResponse.getEntity();
				if (getEntry != null) {
					// 可以看做是服务器向手机响应的正文实体
					String info = EntityUtils.toString(getEntry);
					System.out.println("info-----------" + info);
					try {
				       // The reply must be JSON with a "succ" string field; "true" means success,
				       // any other value reads "msg" as the reason.
				       JSONObject jsonObject=new JSONObject(info); 
				       if(jsonObject.getString("succ").equals("true"))
				       {
				    	   return true;
				       }
				       else
				       {
				    	   msg = jsonObject.getString("msg");
				    	   return false;
				       }
				  
				      } catch (JSONException e) {
				          e.printStackTrace();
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
		protected void onPostExecute(Boolean result) {//doInBackground()执行完后在主线程调用
			super.onPostExecute(result);
			dialog.dismiss();
			// On success the Activity closes itself, returning to the screen that opened it; on
			// failure it stays so the user can resubmit.
			if (result == true) {
				Toast.makeText(getApplicationContext(),"("+flapperNumber+","+PhotoName+")"+"图片上传成功",Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(),"("+msg+")"+"网络问题不能上传图片！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 *  驳回图片下载进程
	 */
	public class DownloadPhotosTask extends AsyncTask<String, Void, Boolean>//判断是否下载进程执行成功了，所以第三参数用Boolean
	{
		@Override
		protected void onPreExecute() {//启动进程，显示进程的初始化
			super.onPreExecute();
			dialog2.show();
		}
		@Override
		protected Boolean doInBackground(String... params) {//将访问网络的方法写这里
			HttpClient mHttpClient = new DefaultHttpClient();//客户端对象
			// 封装Post请求
			HttpPost mPost = new HttpPost(params[0]);//请求对象

			//封装post的请求参数
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();//请求参数集合
			params1.add(new BasicNameValuePair("Method", "DownloadRejectedImage"));
			params1.add(new BasicNameValuePair("PhotoUrl", PhotoUrl));

			HttpResponse hResponse = null;
			try {
				mPost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));//UTF_8防止乱码
			} catch (UnsupportedEncodingException e) {//处理Header中的编码
				e.printStackTrace();
			}
			try {
				//调用合适的执行方法，必须返回HttpResponse
				hResponse = mHttpClient.execute(mPost);//执行post请求
				// Unlike the upload, the body is only parsed for HTTP 200; any other status
				// returns false without touching msg.
				if (hResponse.getStatusLine().getStatusCode() == 200) {//服务器端返回请求码，200代表成功
					HttpEntity getEntry = hResponse.getEntity();
					// 可以看做是服务器向手机响应的正文实体
					String info = EntityUtils.toString(getEntry);
					System.out.println("info-----------" + info);
					try {
				       JSONObject jsonObject=new JSONObject(info);
				       if(jsonObject.getString("succ").equals("true"))
				       {
				    	   // The "data" field holds the rejected image as Base64 and is decoded on
				    	   // the main thread in onPostExecute.
				    	   oldBASE64 = jsonObject.getString("data");
				    	   return true;
				       }
				       else
				       {
				    	   msg = jsonObject.getString("msg");
				    	   return false;
				       }
				  
				      } catch (JSONException e) {
				          e.printStackTrace();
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
		protected void onPostExecute(Boolean result) {//doInBackground()执行完后在主线程调用
			super.onPostExecute(result);
			dialog2.dismiss();
			if (result == true) {
				// If the decoded bytes are not a valid image, BitmapFactory returns null and the
				// view is given an empty drawable.
				Bitmap bp = getBitmap(oldBASE64);
				BitmapDrawable drawable = new BitmapDrawable(bp);
				Takephotos_photos.setImageDrawable(drawable);
			} else {
				Toast.makeText(getApplicationContext(),"("+msg+")"+"网络问题不能下载图片！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 图片转成String :把图片转换成Base64字符串
	 * 
	 * @param bitmap
	 * @return
	 */

	public static String bitmapToBase64(Bitmap bitmap) {  //把一个位图编码成了string
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// Quality 60 trades image detail for a smaller upload; the bytes are then
				// Base64-encoded with DEFAULT flags, which insert line breaks.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);//JPEG压缩质量60
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);//编码

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed again in finally; for a ByteArrayOutputStream repeated close
			// has no effect, so this is harmless.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns null when bitmap is null, and UploadPhotosTask would then send a null PhotoData
		// value.
		return result; //返回string
	}

	/**
	 * String转成图片 :把Base64字符串转换成图片
	 * @param iconBase64
	 * @return
	 */
	public Bitmap getBitmap(String iconBase64) {//解码成位图
		//Base64图片转成Bitmap
		byte[] bitmapArray;
		// Decoding uses the same DEFAULT flags as bitmapToBase64, which also accept input
		// containing line breaks.
		bitmapArray = Base64.decode(iconBase64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
	}
	private void destroyBitmap() {
		// Clearing the view before recycle keeps the ScaleView from drawing a recycled bitmap,
		// which Android rejects.
		if (photo != null && !photo.isRecycled()) {//isRecycled()判断此位图是否已被回收,将图片空间释放了
			// 回收并且置为null
			Takephotos_photos.setImageDrawable(null);
			photo.recycle();
			photo = null;
		}
	}

	@Override
	// 拍照返回后会执行这个方法
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera returns a result other than RESULT_OK, so photo stays null after
		// destroyBitmap and submit keeps refusing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_TAKE_PICTURE:
					// Storage state is checked again because it can change while the camera app is
					// open; if mounted, the full-size file is read.
					if (isHasSdcard()) {
						String fileName = SDCARD_ROOT_PATH 
								+ SAVE_PATH_IN_SDCARD 
								+ IMAGE_CAPTURE_NAME;
						getImage(fileName);
					} else {
						// Fallback reads the small thumbnail bitmap the camera may put in the
						// result extras under "data".
						bitmap = (Bitmap) data.getExtras().get("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
						photo = bitmap;
						BitmapDrawable drawable = new BitmapDrawable(photo);
						Takephotos_photos.setImageDrawable(drawable);
						Takephotos_take.setText("重拍");
					}

					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 读取路径下的图片，按采样率缩放后显示。
	 * @param imagePath
	 */
	private void getImage(String imagePath){ //图片路径
		BitmapFactory.Options options = new Options();//位图工厂 选项
		// The first decodeFile pass with inJustDecodeBounds only fills outWidth and outHeight, so
		// the sample size can be chosen before any pixel memory is allocated.
		options.inJustDecodeBounds=true;  //只读取宽高
		// 获取这个图片的宽和高 
		BitmapFactory.decodeFile(imagePath,options); //拿到图片的宽和高 ，这样才能做适配
		//计算缩放比
		options.inSampleSize = computeSampleSize(options, -1, 1920000); //最大像素数1920000
		options.inJustDecodeBounds=false; //按采样率解码整张图片
		try {
			// An OutOfMemoryError here is caught and ignored, leaving photo null or unchanged and
			// the status icon as it was.
			photo = BitmapFactory.decodeFile(imagePath,options);
			BitmapDrawable drawable = new BitmapDrawable(photo);
			Takephotos_photos.setImageDrawable(drawable);
			Takephotos_take.setText("重拍");
			// 修改显示状态
			Drawable okDrawable = getBaseContext().getResources().getDrawable(R.drawable.ok);
			bohui_zt.setBackgroundDrawable(okDrawable);
		} catch (OutOfMemoryError e) {
			// 内存不足时不显示图片
		}
	}
	/**
	 * 计算采样率：初始值不大于8时取不小于它的2的幂，否则取8的倍数
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {  //图片尺寸的缩放，缩小了（根据宽高得到合适的值缩放）
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		// 算处理图片的采样率
		int roundedSize;
		// Small factors round up to a power of two: 3 becomes 4, and 5 to 8 become 8.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Larger factors round up to a multiple of 8, so 10 becomes (10+7)/8*8 = 16.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;  // 返回处理采样率
	}

	private static int computeInitialSampleSize(Options options, int minSideLength, int maxNumOfPixels) { //得到初始值
		double w =options.outWidth;  // 图片宽高
		double h =options.outHeight;
		// Smallest factor that brings w*h under maxNumOfPixels: for 4000x3000 and 1,920,000,
		// sqrt(6.25) is 2.5, ceil gives 3.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h /
				maxNumOfPixels)); //maxNumOfPixels最大的像素数

		// With minSideLength -1 the upper bound is fixed at 128; otherwise it is the factor that
		// keeps the shorter side at least minSideLength.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w /
				minSideLength), Math.floor(h / minSideLength));

		// When the pixel cap needs more shrinking than the side limit allows, the pixel cap wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		// With both limits -1 no scaling is done; with only the side limit -1, as getImage calls
		// it, the pixel-based factor is used.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	/**
	 * 判断SD卡是否存在
	 * @return
	 */
	public static boolean isHasSdcard() {
		// Same mounted check as the take button, used again in onActivityResult to choose between
		// the saved file and the thumbnail extra.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
