/*
 * Downloads one file per intent into a folder on external storage, broadcasting its progress and
 * logging every attempt to the download history. IntentService handles the intents one at a time
 * on its worker thread. Toasts are posted to mHandler so they show on the main thread. The flow is
 * as follows: checkInFilesFolder tests the name, the HTTP response must be 200, the body is copied
 * chunk by chunk with a broadcast per chunk, and the media scanner is asked to index the file. Its
 * callback stores a VideoFile with a thumbnail. isSuccess is reset for each intent and decides
 * whether the history row says completed or failed.
 */
package com.sylario.inst;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore.Video.Thumbnails;
import android.widget.Toast;

import com.sylario.inst.model.DownloadHistoryItem;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.operations.DbHelper;
import com.sylario.inst.utils.DateUtils;
import com.sylario.inst.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {
	
	DbHelper db;
	
	/**
	 * Created when the service object is constructed, which Android does on the main thread, so
	 * the toasts posted here run there.
	 */
	Handler mHandler = new Handler();
	
	/**
	 * Incremented when a 200 response starts copying and decremented after the success path; its
	 * value goes out in each progress broadcast.
	 */
	private int succesion  = 0;
	
	public static final String RESULT = "result";
	
	/**
	 * Action string of the progress broadcasts; the other constants are the extra keys they carry.
	 */
	public static final String NOTIFICATION = "service receiver";
	
	public static final String URL = "urlpath";
	
	public static final String FILENAME = "filename";
	
	public static final String FILEPATH = "filepath";
	
	public static final String PROGRESS = "progress";
	
	public static final String SUCCESSION = "succession";
	
	public static final String DIMENSSION = "dimenssion";
	
	private final String filesPath = StringUtils.getExternalPath() + "/YoutubeDownloadFiles/";
	
	private boolean isSuccess;
	
	Context mContext;
	
	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		db = new DbHelper(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(FILENAME);
		mContext = this;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		// isSuccess is a field shared by all intents, so it is reset before each download.
		isSuccess = false;
		try {
			// The name is tested before any network work, so a rejected name throws into the catch
			// and is logged as failed.
			checkInFilesFolder(fileName);
			URL url = new URL(intent.getStringExtra(URL));
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				succesion++;

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				// Writes into the download folder under the name that checkInFilesFolder accepted.
				output = new FileOutputStream(filesPath + fileName);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				
				mHandler.post(new DisplayToast(this, "Starting download..."));
				
				// total*100 is computed in long before the int cast; for example 2048 of 8192
				// bytes gives 204800/8192 = 25. Each chunk's progress is broadcast before that
				// chunk is written.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishResults(fileName,(int) (total * 100 / fileLength), succesion, url.toString(), total);
					output.write(data, 0, count);
				}
				
				// The scan is asynchronous; its callback takes the video id from the last segment
				// of the content Uri and adds the video with a MINI_KIND thumbnail.
				MediaScannerConnection.scanFile(getApplicationContext(), 
						new String[] {filesPath+fileName}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
					
							@Override
							public void onScanCompleted(String path, Uri uri) {
								VideoFile videoFile = new VideoFile();
								videoFile.setId((int) ContentUris.parseId(uri));
								videoFile.setTitle(fileName);
								videoFile.setFilePath(filesPath + fileName);
								Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoFile.getFilePath(),
										Thumbnails.MINI_KIND);
								videoFile.setImage(thumb);
								db.addVideo(videoFile);
						}
				});
				
				// Set once the copy finishes and the scan is requested, without waiting for the
				// scan callback.
				isSuccess = true;
				
				Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(300);
				
				mHandler.post(new DisplayToast(mContext,"The video was downloaded"));
				
				succesion--;
			}
		} catch (Exception e) {
			mHandler.post(new DisplayToast(this, "Error downloading video!"));
		} finally {
			// The output is closed before the input; an IOException while closing is ignored so
			// that disconnect still runs.
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		
		// A history row is written for every intent, including non-200 responses, which leave
		// isSuccess false.
		DownloadHistoryItem historyItem = new DownloadHistoryItem();
		if (isSuccess) {
			historyItem.setStatus(getString(R.string.status_completed));
		} else {
			historyItem.setStatus(getString(R.string.status_failed));
		}
		historyItem.setTitle(fileName);
		historyItem.setUrl(intent.getStringExtra(URL));
		historyItem.setDate(DateUtils.getCurrentDate());
		db.addDownload(historyItem);
	}
	
	/**
	 * Canonical paths resolve ".." and links, and the target must begin with the folder path plus
	 * a separator. A name like "a/../../x" resolves outside the folder and is rejected, and so is
	 * one that resolves to the folder itself.
	 */
	private void checkInFilesFolder(String fileName) throws IOException {
		File base = new File(filesPath).getCanonicalFile();
		File target = new File(filesPath + fileName).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("File name outside of download folder");
		}
	}
	
	private void publishResults(String fileName,int progress, int succesion, String url, long dimenssion) {
	    Intent intent = new Intent(NOTIFICATION);
	    intent.putExtra(PROGRESS, progress);
	    intent.putExtra(FILENAME, fileName);
	    intent.putExtra(SUCCESSION, succesion);
	    intent.putExtra(URL, url);
	    intent.putExtra(DIMENSSION, dimenssion);
	    sendBroadcast(intent);
	  }
	
	/**
	 * Shows its text as a short toast on whichever thread runs it; here that is the main thread,
	 * through mHandler.
	 */
	public class DisplayToast implements Runnable {
	    private final Context mContext;
	    String mText;

	    public DisplayToast(Context mContext, String text){
	        this.mContext = mContext;
	        mText = text;
	    }

	    @Override
	    public void run(){
	        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
	    }
	}
}
