/*
 * Gets an image from the camera or the gallery and returns it to the caller as a Bitmap in the
 * "bitmap" extra, with RESULT_OK. With no "type" extra (-1), the image goes through the system
 * crop screen at 200×200, and the cropped bitmap is passed back. Any other type loads the whole
 * image from a file path instead, recompressing large files and downsampling before it returns.
 * The camera writes image.jpg in the public DCIM folder, and onActivityResult reads that same file
 * back. Tapping outside the panel or on cancel finishes with no result.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.utils.FileUtil;
import passenger.dadiba.xiamen.utils.Util;

public class PictureCutActivity extends Activity implements View.OnClickListener { 

	/* 用来标识请求照相功能的activity */  
	private static final int CAMERA_REQUEST_CODE = 1;  
	/* 用来标识请求gallery的activity */  
	private static final int IMAGE_REQUEST_CODE = 0;  
	/* 用来标识请求裁剪图片后的activity */  
	private static final int RESULT_REQUEST_CODE = 2;  

	/* 拍照图片文件名 */  
	private static final String IMAGE_FILE_NAME = "image.jpg";  
	/**
	 * -1 chooses the crop path; any other value returns the full, downsampled image.
	 */
	private int type = -1;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_cut);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.rl_container).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		type = getIntent().getIntExtra("type", -1);
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) { 
				case IMAGE_REQUEST_CODE: 
					if(type == -1){
						// With cropping, the gallery's content URI goes straight to the crop
						// screen.
						startPhotoZoom(data.getData());  
					}else{
						// Without cropping, the content is first copied to a cache file, because
						// getFullImageToView works from a path.
						getFullImageToView(copyToCache(data.getData()));
					}
					break;  
				case CAMERA_REQUEST_CODE:  
					if (Environment.getExternalStorageState().equals(  
							Environment.MEDIA_MOUNTED)) {  
						File file =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						// Must be the same DCIM/image.jpg that onClick gave the camera as
						// EXTRA_OUTPUT.
						File tempFile = new File(file, IMAGE_FILE_NAME);
						if(type == -1){
							startPhotoZoom(Uri.fromFile(tempFile));
						}else{
							getFullImageToView(tempFile.getAbsolutePath());
						}
					} else {  
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.noSD), Toast.LENGTH_SHORT).show();  
					}  
					break;  
				case RESULT_REQUEST_CODE:// 结果 
					// With return-data set, the crop screen sends the bitmap back in the "data"
					// extra.
					if (data != null) {  
						getImageToView(data);  
					}  
					break;  
			}  
		}
		super.onActivityResult(requestCode, resultCode, data);  
	}  


	/** 
	 * 裁剪图片方法实现 
	 */  
	public void startPhotoZoom(Uri uri) { 
		// Asks for a 1:1 crop scaled to 200×200. return-data makes the result carry the bitmap
		// itself rather than a file.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);   
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);  
		intent.putExtra("return-data", true);  

		startActivityForResult(intent, RESULT_REQUEST_CODE);  
	}  

	/** 
	 * 返回裁剪之后的图片数据 
	 */  
	private void getImageToView(Intent data) {  
		Bundle extras = data.getExtras();  
		// With no extras, nothing is returned and the activity stays open.
		if (extras != null) {  
			Bitmap photo = extras.getParcelable("data");  
			Intent intent = new Intent();  
			intent.putExtra("bitmap", photo);
			setResult(RESULT_OK, intent);
			finish();
		}  
	}

	private void getFullImageToView(String path){
		File file = new File(path);
		Bitmap bmp = null;
		// Files at or above Constant.UPLOADIMAGESIZELIMIT bytes are first re-encoded by
		// compressImage; the new file is then decoded.
		if (file.length() >= Constant.UPLOADIMAGESIZELIMIT) {
			bmp = getBitmap(new File(compressImage(file.getAbsolutePath())));
		}else{
			bmp = getBitmap(file);
		}
		Intent intent = new Intent();
		intent.putExtra("bitmap", bmp);
		setResult(RESULT_OK, intent);
		finish();
	}

	private Bitmap getBitmap(File file){
		FileInputStream fis = null;  
		Bitmap bitmap = null;  
		try {  
			fis = new FileInputStream(file);  
			BitmapFactory.Options options = new BitmapFactory.Options();  
			// The first pass only reads the size. It uses decodeFile, so fis is still at its start
			// for decodeStream below.
			options.inJustDecodeBounds = true; // 先只读尺寸
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			options.inJustDecodeBounds = false;
			// Like the crop, the longer side is scaled toward 200 px: a full-size photo does not
			// fit in the result Intent.
			int sampleSize = Math.max(options.outWidth, options.outHeight) / 200;
			// For example, 4000×3000 gives 4000 / 200 = 20. The decoder may round this down to a
			// power of two, 16, which gives 250×187. Images under 200 px give 0, which becomes 1.
			options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
			bitmap = BitmapFactory.decodeStream(fis, null, options);  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		} finally {  
			try {  
				if (fis != null){
					fis.close();
					System.gc();
				}
			} catch (IOException e) {  
				e.printStackTrace();  
			}  
		}
		return bitmap;  
	}

	/**
	 * 图库返回 content:// 地址而不是文件路径：把图片拷进缓存目录的文件，返回该文件路径
	 */
	private String copyToCache(Uri uri) {
		File file = new File(getCacheDir(), IMAGE_FILE_NAME);
		// The cache file has a fixed name and is cleared first, so an earlier image cannot be left
		// behind. The path is returned whether or not the copy succeeded.
		file.delete();
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/** 
	 * 压缩图片  
	 * @param filesPath  
	 * @return 图片地址  
	 */  
	private String compressImage(String filesPath) {   
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true; // 解析图片大小    
		Bitmap bmp = BitmapFactory.decodeFile(filesPath, options);
		options.inJustDecodeBounds = false;   
		// The sample size depends on height only: 3000 px tall gives 15.
		int sampleSize =(int) (options.outHeight / (float) 200);  
		options.inSampleSize = sampleSize > 0 ? sampleSize : 1;  
		bmp = BitmapFactory.decodeFile(filesPath, options);   
		int bmpWidth = bmp.getWidth();  
		int bmpHeight = bmp.getHeight();   
		System.out.println(bmpWidth+" "+bmpHeight);   
		// The target folder is created only when external storage is present.
		if (FileUtil.isSdcardExisting()) {
			FileUtil.createPath(Constant.PROJECTIMAGEPATH);
		}
		String newFilesPath=null;//文件路径  
		// These four suffixes, matched case as listed, are kept; any other suffix gets .jpg.
		if (filesPath.endsWith(".png")) {
			newFilesPath = Constant.PROJECTIMAGEPATH
					+ Util.getNowDate() + ".png";
		} else if (filesPath.endsWith(".PNG")) {
			newFilesPath = Constant.PROJECTIMAGEPATH
					+ Util.getNowDate() + ".PNG";
		} else if (filesPath.endsWith(".jpg")) {
			newFilesPath = Constant.PROJECTIMAGEPATH
					+ Util.getNowDate() + ".jpg";
		} else if (filesPath.endsWith(".JPG")) {
			newFilesPath = Constant.PROJECTIMAGEPATH
					+ Util.getNowDate() + ".JPG";
		} else {
			newFilesPath = Constant.PROJECTIMAGEPATH
					+ Util.getNowDate() + ".jpg";
		}

		File file = new File(newFilesPath);  
		try {  
			FileOutputStream out = new FileOutputStream(file);  
			// The stream is flushed and closed only when compress reports success.
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {  
				out.flush();  
				out.close();  
			}  
		} catch (Exception e) {  
			e.printStackTrace();  
		}   
		return newFilesPath;  
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
			// 判断存储卡是否可用，存储照片文件  
			if (Environment.getExternalStorageState().equals(  
					Environment.MEDIA_MOUNTED)) {  
				File file =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file, IMAGE_FILE_NAME)));  
			}  
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE); 
			break;
		case R.id.btn_pick_photo:
			Intent intentFromGallery = new Intent();    
			intentFromGallery.setType("image/*"); // 设置文件类型    
			// GET_CONTENT returns a content URI, which the IMAGE_REQUEST_CODE branch handles.
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery,IMAGE_REQUEST_CODE);
			break;
		// A tap on the container outside the buttons closes the screen, just as cancel does.
		case R.id.rl_container:
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	} 
}
