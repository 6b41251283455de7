/*
 * Records a voice take from the microphone into an .m4a file, hands its bytes to the parent
 * window, and shows a button bar to record, stop, save, reset and play. Which bar is shown depends
 * on isStart and on whether the parent holds data. bottomLayout builds the bar, and the bar is
 * swapped at child position index whenever either of those changes. performRecordBtnClick sets up
 * MediaRecorder and starts a TimeThread that posts elapsed time and progress. A take ends in
 * saveVoice, which keeps it, in performRecordStopBtnClick, which discards it, or in the recorder's
 * listeners. Playback writes the stored bytes to a temp file that clearTempFile deletes later.
 */
package oz.client.shape.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import oz.main.OZStorage;
import oz.resource.OZAndroidResource;

public class OZVoiceDialog extends FrameLayout implements DialogInterface
{
	OZVoiceProgressLayoutView mProgressLayout;
	OZVoiceMessageLayoutView mMessageLayout;
	/**
	 * Recording limit in seconds, read once in the constructor. Multiplied by 1000 it sets the
	 * progress maximum and the recorder's max duration. Zero or less leaves recording unlimited
	 * and the progress bar hidden.
	 */
	int mRecordTimeLimit;

	/**
	 * View ids of the bottom bar buttons, looked up by findViewById. BUTTON1 is record or save,
	 * BUTTON2 is reset, BUTTON3 is close or stop, and BUTTON4 is play.
	 */
	private final static int BUTTON1_ID = 99900001;
	private final static int BUTTON2_ID = 99900002;
	private final static int BUTTON3_ID = 99900003;
	private final static int BUTTON4_ID = 99900004;
	ICVoiceRecorderWnd parent;
	
	Context m_context;
	Dialog m_dialog;
	/**
	 * Output path, fixed per dialog from its creation time in milliseconds, so every take of this
	 * dialog writes the same file. The file is deleted after a save or a stop.
	 */
	String filename;
	LinearLayout m_bottomLayout;
	MediaRecorder recorder;
	/**
	 * True from a successful prepare and start until a save, stop or error. bottomLayout reads it
	 * to choose the recording bar or the idle bar.
	 */
	boolean isStart = false;
	boolean isPause = false;
	
	TimeThread timeThread = null;
	
	TextView timeView;
	
	/**
	 * Child position of the bottom bar. The REC label is child 0 and the centre layout is child 1,
	 * so every swap adds the bar back at 2.
	 */
	int index = 2;
	/**
	 * Static and shared by all instances: paths of playback copies, deleted by clearTempFile.
	 */
	static ArrayList tmpFileList = new ArrayList();
	
	TextView rec;
	/**
	 * Default text color of the REC label, restored when the idle bar is built after recording
	 * turned the label red.
	 */
	int nLastRecColor=0;
	public OZVoiceDialog(Context context, Dialog dia, ICVoiceRecorderWnd m_parent)
	{
		super(context);
		m_context = context;
		m_dialog = dia;
		this.parent = m_parent;
		filename = OZStorage.tmpCacheDir + "/"+ System.currentTimeMillis() + ".m4a";
		

		rec = new TextView(m_context);
		rec.setText("●REC");
		rec.setTextSize(20.0f);
		rec.setPadding(rec.getPaddingLeft(), (int) (5.0f*OZStorage.getDensityDPI()), rec.getPaddingRight(), rec.getPaddingBottom());
		nLastRecColor = rec.getCurrentTextColor();
		this.addView(rec, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout vLayout = new LinearLayout(m_context);
		vLayout.setOrientation(LinearLayout.VERTICAL);
		vLayout.setGravity(Gravity.CENTER);
		// This local ImageView shadows the rec field, so the field keeps pointing at the REC label
		// while the icon goes into vLayout.
		ImageView rec = new ImageView(m_context);
		// A missing or unreadable icon asset is ignored, and the layout simply has no image.
		try
		{
			rec.setImageDrawable(OZStorage.getDrawable(getResources().getAssets().open(OZStorage.getImagePath("resource/rec@1.5.png"))));
		}
		catch (Exception e)
		{
		}
		vLayout.addView(rec, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		
		FrameLayout progressLayout = new FrameLayout(getContext());
		
		LinearLayout timerLayout = new LinearLayout(getContext());
		timerLayout.setOrientation(LinearLayout.VERTICAL);
		timerLayout.setGravity(Gravity.CENTER);
		timeView = new TextView(m_context);
		timeView.setVisibility(View.INVISIBLE);
		timeView.setTextSize(50.0f);
		timerLayout.addView(timeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Both overlays start hidden. Recording shows the progress layout only when a positive
		// time limit is set.
		mProgressLayout = new OZVoiceProgressLayoutView(this, getContext());
		mMessageLayout = new OZVoiceMessageLayoutView(this, getContext());
		mProgressLayout.setVisibility(View.INVISIBLE);
		mMessageLayout.setVisibility(View.INVISIBLE);
		timerLayout.addView(mProgressLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		progressLayout.addView(timerLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressLayout.addView(mMessageLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	
		vLayout.addView(progressLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		mRecordTimeLimit =  m_parent.getRecordTimeLimit();
		
		// Example: a limit of 90 gives 90000 ms as the bar maximum and a label of 01:30. Because
		// mm:ss drops whole hours, a limit of 3600 or more is labelled with the fixed text 60:00.
		long millisecond = 1000l * mRecordTimeLimit;
		mProgressLayout.setMax((int)millisecond);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("ECT"));
		Date date = new Date(millisecond);
		mProgressLayout.setProgress(0, mRecordTimeLimit<3600? simpleDateFormat.format(date): "60:00");
		mMessageLayout.setText(OZAndroidResource.getResource("voice.recorder.complete"));
		
		this.addView(vLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		if (m_bottomLayout != null)
			this.removeView(m_bottomLayout);
		// Built while isStart is false, so this is the idle bar: record, close and reset, plus
		// play when the parent already holds data.
		m_bottomLayout = bottomLayout();
		
		this.addView(m_bottomLayout, index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			
		// Runs once the views are attached and clears each button's minimum width and height, so
		// the equal weights alone size them. Buttons 1 to 3 exist in the idle bar, but play exists
		// only with data, hence its null checks.
		post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 16) {
					findViewById(BUTTON1_ID).setMinimumWidth(0);
					findViewById(BUTTON2_ID).setMinimumWidth(0);
					findViewById(BUTTON3_ID).setMinimumWidth(0);
					if (findViewById(BUTTON4_ID) != null) findViewById(BUTTON4_ID).setMinimumWidth(0);
					findViewById(BUTTON1_ID).setMinimumHeight(0);
					findViewById(BUTTON2_ID).setMinimumHeight(0);
					findViewById(BUTTON3_ID).setMinimumHeight(0);
					if (findViewById(BUTTON4_ID) != null) findViewById(BUTTON4_ID).setMinimumHeight(0);
				}	
			}
		});
	}
	
	/**
	 * Reads the stream to its end in 10000-byte chunks and returns all the bytes. Any Throwable
	 * while reading returns null, and callers pass that on as the voice data.
	 */
	private byte[] getBytes(InputStream is) {
        int len;
        int size = 10000; 
        byte[] buf;

        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        try {
	        while ((len = bis.read(buf)) >= 0) 
	        {
	            bos.write(buf, 0, len);
	        }
	        bis.close();
        }
        catch (Throwable t)
        {
        	return null;
        }
    	buf = bos.toByteArray();
        return buf;
    }
	
	private void removeRecMessage()
	{
		mMessageLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Builds a new bar for the current state without attaching it; callers remove the old
	 * m_bottomLayout and add this one at index. The idle bar has reset disabled when
	 * existRecordData is false and adds play when it is true. The recording bar has only save and
	 * stop, and it turns the REC label red.
	 */
	public LinearLayout bottomLayout()
	{
		LinearLayout ll = new LinearLayout(m_context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		if (isStart == false)
		{		
			
			rec.setTextColor(nLastRecColor);
			
			
			Button recBtn = new Button(m_context);  
			recBtn.setText(OZAndroidResource.getResource("voice.recorder.rec"));
			recBtn.setSingleLine();
			recBtn.setId(BUTTON1_ID);
			
			recBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performRecordBtnClick();
				}
			});
			
			Button closeBtn = new Button(m_context);
			closeBtn.setSingleLine();
			closeBtn.setId(BUTTON3_ID);
			closeBtn.setText(OZAndroidResource.getResource("camera.close"));

			closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performCancelBtnClick();
				}
			});
			
			Button resetBtn = new Button(m_context);
			resetBtn.setSingleLine();
			resetBtn.setId(BUTTON2_ID);
			resetBtn.setText(OZAndroidResource.getResource("sign.pad.reset"));
			
			resetBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performDontInputBtnClick();
				}
			});
		
			if (existRecordData() == true)
			{
				Button playBtn = new Button(m_context);
				playBtn.setSingleLine();
				playBtn.setId(BUTTON4_ID);
				playBtn.setText(OZAndroidResource.getResource("voice.recorder.play"));
				
				playBtn.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						performPlayBtnClick();
					}
				});
				
				// Zero width with weight 1 gives each button an equal share of the bar, so three
				// or four buttons split it evenly.
				ll.addView(recBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				ll.addView(closeBtn,new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				ll.addView(resetBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				ll.addView(playBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			}
			else
			{
				ll.addView(recBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				ll.addView(closeBtn,new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				resetBtn.setEnabled(false);
				ll.addView(resetBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			}
		}
		else
		{
			rec.setTextColor(Color.RED);
			Button saveBtn = new Button(m_context);
			saveBtn.setSingleLine();
			saveBtn.setId(BUTTON1_ID);
			saveBtn.setText(OZAndroidResource.getResource("IDC_BUTTON_SAVE"));
			
			saveBtn.setOnClickListener(new android.view.View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					saveVoice();
				}
			});
		
			Button closeBtn = new Button(m_context);
			closeBtn.setSingleLine();
			closeBtn.setId(BUTTON3_ID);
			closeBtn.setText(OZAndroidResource.getResource(0xea6f));
			
			closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performRecordStopBtnClick();
				}
			});
			
			ll.addView(saveBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			ll.addView(closeBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		return ll;
	}

	/**
	 * Empty: the dialog is closed through m_dialog, not through this DialogInterface.
	 */
	@Override
	public void cancel() {
	}
	
	/**
	 * Deletes each listed file, ignoring failed deletes, then starts a fresh list. A path listed
	 * twice does no harm, because deleting a file that is already gone just returns false.
	 */
	public void clearTempFile()
	{
		if (tmpFileList != null)
		{
			for (int i=0;i<tmpFileList.size();i++)
			{
				File delFile = new File((String) tmpFileList.get(i));
				delFile.delete();
			}
			tmpFileList.clear();
			tmpFileList = new ArrayList();
		}
	}

	@Override
	public void dismiss() {
	}
	
	/**
	 * True when the parent holds voice data. This decides whether the idle bar gets a play button
	 * and an enabled reset.
	 */
	public boolean existRecordData()
	{
		boolean exist = false;
		if (parent.m_data != null)
		{
			exist = true;
		}
		return exist;
	}
	
	public boolean isRecording()
	{
		return isStart;
	}
	
	public void performCancelBtnClick()
	{
		m_dialog.dismiss();
	}
	
	/**
	 * Reset clears the parent's data and redraws the parent. It then rebuilds the bar, which now
	 * has no play button and a disabled reset.
	 */
	public void performDontInputBtnClick()
	{
		parent.setVoiceData(null);
		parent.postInvalidate();
		if (m_bottomLayout != null)
			this.removeView(m_bottomLayout);
		m_bottomLayout = bottomLayout();
		
		this.addView(m_bottomLayout, index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}
	
	/**
	 * Writes the parent's bytes to a fixed-name copy and opens it with an ACTION_VIEW intent typed
	 * by parent.m_mimeType. Each copy's path is added to tmpFileList, and the next play overwrites
	 * the same file. Any failure, such as no matching FileProvider or no app to handle the intent,
	 * is logged and shown as a toast.
	 */
	public void performPlayBtnClick()
	{
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		
		try {
			Uri mUri = null;
			// From API 29 the copy goes under the app's files dir and is shared as a FileProvider
			// content URI with authority package name plus .fileprovider, so the read-permission
			// flag is needed. Older versions use a file URI in the cache dir.
			if(Build.VERSION.SDK_INT >= 29) 
			{
				File backupFile = new File(getContext().getFilesDir(), "/OZVoiceRecorder_backup.m4a");
				FileOutputStream fos = new FileOutputStream(backupFile);
		        fos.write(parent.m_data);
		        fos.close();
		        tmpFileList.add(backupFile.getAbsolutePath());
				
		      
				mUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", backupFile);
			} else {
				String backupPath = OZStorage.tmpCacheDir + "/OZVoiceRecorder_backup.m4a";
				
				File backupFile = new File(backupPath);
				FileOutputStream fos = new FileOutputStream(backupFile);
		        fos.write(parent.m_data);
		        fos.close();
		        tmpFileList.add(backupFile.getAbsolutePath());
				
		   
		        mUri = Uri.fromFile(backupFile);
				
			}
		
			intent.setDataAndType(mUri, parent.m_mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			getContext().startActivity(intent);
		} catch (Exception e) {
       	
	    	Log.e("OZViewer", "Not exists FileProvider or filePaths.xml");     
	    	Toast.makeText(getContext(), OZAndroidResource.getResource("voice.recorder.playerror"), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	/**
	 * Starts a take only when not already recording; a click while recording does nothing here.
	 */
	public void performRecordBtnClick()
	{
		if (isStart == false)
		{
			isStart = true;		
			recorder = new MediaRecorder();
			removeRecMessage();
			// Example: a limit of 30 sets a max duration of 30000 ms and shows the bar. Zero or
			// less passes 0, which MediaRecorder treats as no limit.
			if (mRecordTimeLimit > 0)
			{
				mProgressLayout.setVisibility(View.VISIBLE);
				mProgressLayout.setProgress(0);
				recorder.setMaxDuration(mRecordTimeLimit * 1000);
			}
			else
			{
				recorder.setMaxDuration(0);
			}
			timeView.setVisibility(View.VISIBLE);
			timeView.setText("00:00");
			// Each callback posts its work to this view, so the UI and recorder cleanup run on the
			// UI thread after the callback returns.
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == 800/*<android.media>MediaRecorder{MEDIA_RECORDER_INFO_MAX_DURATION_REACHED}*/)
					{
						Log.i("OZViewer", String.format("MediaRecorder onInfo what=MEDIA_RECORDER_INFO_MAX_DURATION_REACHED extra=%d", extra));
						// Keeps the take as the save button does, which also rebuilds the idle
						// buttons, then reports success.
						post(new Runnable() {
							@Override
							public void run() {
								saveVoice();
								parent.onVoiceRecordFinish(true);
							}
						});
					}
					else
					{
						Log.e("OZViewer", String.format("MediaRecorder onInfo what=%d extra=%d", what, extra));
						post(new Runnable() {
							@Override
							public void run() {
								stopVoice();
								parent.onVoiceRecordFinish(false);
								performRecordStopBtnClick();
							}
						});
					}
				}
			});			
			// Errors take the same path as an unexpected info code and report false to the parent.
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					Log.e("OZViewer", String.format("MediaRecorder onError what=%d extra=%d", what, extra));
					post(new Runnable() {
						@Override
						public void run() {
							stopVoice();
							parent.onVoiceRecordFinish(false);
							performRecordStopBtnClick();
						}
					});
				}
			});	
			
			ContentValues values = new ContentValues(3);
			String str = "";
			values.put(MediaStore.Audio.Media.TITLE, str);
			// MediaRecorder needs this order: source, output format, encoder, output file, then
			// prepare and start. Calling these out of order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			if (Build.VERSION.SDK_INT >= 10)
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			else
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filename);
			try {
				recorder.prepare();
			} catch (Exception e) {
				Log.e("OZViewer", "MediaRecorder prepare failed");
				recorder.release();
				isStart = false;
				timeView.setVisibility(View.INVISIBLE);
				return;
			}
			recorder.start();
			
			timeThread = new TimeThread(this);
			timeThread.start();
			
			// The old bar's width is kept so the new buttons are fitted within the same width. A
			// width of 0 means the bar was never laid out, in which case MATCH_PARENT is used and
			// nothing is hidden.
			final int backupWidth = getChildAt(index).getWidth(); // 컴포넌트 width 기존 값 저장
			removeViewAt(index);
			// removeViewAt already took the bar out, so this finds nothing to remove.
			if (m_bottomLayout != null)
				this.removeView(m_bottomLayout);
			m_bottomLayout = bottomLayout();
				
			this.addView(
					m_bottomLayout, 
					index, 
					new FrameLayout.LayoutParams(
							(backupWidth == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : backupWidth), 
							FrameLayout.LayoutParams.WRAP_CONTENT, 
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			
			if (backupWidth > 0) {
				getChildAt(index).setVisibility(INVISIBLE); // width를 되돌릴 때까지 숨김
			}
			
			// After the new bar is laid out, refitText equalizes the text sizes. Then the width
			// goes back to MATCH_PARENT and the bar is shown.
			post(new Runnable() {
				@Override
				public void run() {
					refitText();
					
					if (backupWidth > 0) {
						getChildAt(index).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT; // width를 MATCH_PARENT로 되돌림
						getChildAt(index).setVisibility(VISIBLE);
					}
				}
			});
			
			
		}
	}
	
	/**
	 * Discards the take. It stops the recorder, retrying once after sleeping 300 ms on the calling
	 * thread, then releases it. It stops the timer with pending updates skipped, deletes the
	 * output file and rebuilds the idle bar. Requires the recorder and timeThread of a started
	 * take.
	 */
	public void performRecordStopBtnClick()
	{
		try
		{
			recorder.stop();
			recorder.reset();
		}
		catch (Exception e)
		{
			try
			{
				Thread.sleep(300);
				recorder.stop();
				recorder.reset();
			}
			catch ( Exception e2)
			{
				
			}
		}
		recorder.release();
		isStart = false;
		
		final int backupWidth = getChildAt(index).getWidth(); // 컴포넌트 width 기존 값 저장
		removeViewAt(index);
		timeThread.forceStop();
		timeThread.end();
		timeView.setVisibility(View.INVISIBLE);
		File delFile = new File(filename);
		delFile.delete();
		
		if (m_bottomLayout != null)
			this.removeView(m_bottomLayout);
		m_bottomLayout = bottomLayout();
		
		this.addView(
				m_bottomLayout, 
				index, 
				new FrameLayout.LayoutParams(
						(backupWidth == 0 ? FrameLayout.LayoutParams.MATCH_PARENT : backupWidth), 
						FrameLayout.LayoutParams.WRAP_CONTENT, 
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		
		if (backupWidth > 0) {
			getChildAt(index).setVisibility(INVISIBLE); // width를 되돌릴 때까지 숨김
		}
		
		postInvalidate();
		post(new Runnable() {
			@Override
			public void run() {
				refitText();
				
				if (backupWidth > 0) {
					getChildAt(index).getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT; // width를 MATCH_PARENT로 되돌림
					getChildAt(index).setVisibility(VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Two passes over the four ids, skipping buttons that are absent. The first pass refits each
	 * button and keeps the smallest text size; the second applies that size in pixels to all of
	 * them. Example: refitted sizes of 30, 24 and 27 px all become 24 px.
	 */
	public void refitText()
	{
		View button;
		int resetBtnResourceID[] = {BUTTON1_ID, BUTTON2_ID, BUTTON3_ID, BUTTON4_ID};
		float minSize = Float.MAX_VALUE;
		for (int i=0; i<resetBtnResourceID.length; i++) {
			button = this.findViewById(resetBtnResourceID[i]);
			if (button != null){
				OZStorage.refitTextView((TextView) button); // 리프레시하고 그 텍스트 사이즈 중 가장 작은 사이즈를 찾는다.
				minSize = Math.min(minSize, ((Button) button).getTextSize());
			}
		}
		
		for (int i=0; i<resetBtnResourceID.length; i++) {
			button = this.findViewById(resetBtnResourceID[i]);
			if (button != null){
				((Button) button).setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize); // 찾은 사이즈를 모든 텍스트에 적용
			}
		}
	}
	
	public void saveVoice()
	{
		saveVoice(0);
	}
	
	/**
	 * Keeps the take. If stop throws, tries 0 to 2 repost a retry 100 ms later, so there are at
	 * most four attempts. On the fourth failure the take is discarded through
	 * performRecordStopBtnClick and the reason is logged. When nothing is recording, it only logs.
	 */
	public void saveVoice(final int nTryCount)
	{
		String reason = "Not start";
		if (isStart)
		{
			try
			{
				recorder.stop();
			}
			catch (Exception e)
			{
				if (nTryCount < 3)
				{
					postDelayed(new Runnable() {
						@Override
						public void run() {
							saveVoice(nTryCount+1);
						}
					}, 100);
					return;
				}
				performRecordStopBtnClick();
				reason = "MediaRecorder stop failed";
			}
		}
		
		// isStart is false here either when nothing was recording or after the path above
		// discarded the take.
		if (isStart == false)
		{
			Log.e("OZViewer", "VoiceRecorder Save Failed : "+reason);
			return;
		}
		recorder.release();
		isStart=false;
		// Uses end rather than forceStop, so an update already posted may still show before
		// timeView is hidden below.
		timeThread.end();
		try
		{
			// A read error makes getBytes return null, and a missing file sets null below, so in
			// both cases the parent ends with no data. The file is deleted only after it was
			// opened.
			parent.setVoiceData(getBytes(new FileInputStream(filename)));
			File delFile = new File(filename);
			delFile.delete();
		}
		catch (FileNotFoundException fnfe)
		{
			parent.setVoiceData(null);
		}
		parent.postInvalidate();
		
		if (m_bottomLayout != null)
		{
			this.removeView(m_bottomLayout);
		}
		// isStart is now false, so this builds the idle bar, with play when data was stored.
		m_bottomLayout = bottomLayout();
			
		this.addView(m_bottomLayout, index, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		
		timeView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stops and resets without releasing the recorder or touching the bar. The listener paths call
	 * performRecordStopBtnClick next, which releases the recorder. Does nothing when not
	 * recording.
	 */
	public void stopVoice()
	{
		if (isStart )
		{
			try
			{
				recorder.stop();
				recorder.reset();
			}
			catch (Exception e)
			{
			}
			isStart = false;
			timeThread.end();
		}
	}

	/**
	 * The recording progress: a bar up to the time limit and the limit as text.
	 */
	static class OZVoiceProgressLayoutView extends LinearLayout
	{
		final OZVoiceDialog outer;
		final android.widget.ProgressBar bar;
		final TextView limit;

		OZVoiceProgressLayoutView(OZVoiceDialog dialog, Context context)
		{
			super(context);
			outer = dialog;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			bar = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			limit = new TextView(context);
			// Weight 1 lets the bar fill the width left over after the limit label.
			addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			addView(limit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		void setMax(int max)
		{
			bar.setMax(max);
		}

		void setProgress(int progress)
		{
			bar.setProgress(progress);
		}

		/**
		 * Also sets the limit label; the constructor uses this form once, and the timer uses the
		 * one-argument form.
		 */
		void setProgress(int progress, String limitText)
		{
			bar.setProgress(progress);
			limit.setText(limitText);
		}
	}

	/**
	 * A one-line message over the progress area.
	 */
	static class OZVoiceMessageLayoutView extends TextView
	{
		final OZVoiceDialog outer;

		OZVoiceMessageLayoutView(OZVoiceDialog dialog, Context context)
		{
			super(context);
			outer = dialog;
			setGravity(Gravity.CENTER);
			// Partly transparent dark grey behind white text.
			setBackgroundColor(Color.argb(0xcc, 0x33, 0x33, 0x33));
			setTextColor(Color.WHITE);
		}
	}

	/**
	 * Shows the elapsed recording time (mm:ss) and the progress about five times a second until
	 * end() or forceStop(); after forceStop() no pending update is shown.
	 */
	static class TimeThread extends Thread
	{
		final OZVoiceDialog outer;
		/**
		 * Clearing running ends the loop after the current sleep. Setting forced also makes
		 * already posted updates return early, and that check runs on the UI thread.
		 */
		volatile boolean running = true;
		volatile boolean forced = false;

		TimeThread(OZVoiceDialog dialog)
		{
			outer = dialog;
		}

		@Override
		public void run()
		{
			// Elapsed time is captured when each update is posted and formatted in UTC, so 75000
			// ms reads 01:15. The progress uses the same milliseconds as the bar maximum set from
			// the limit.
			final long start = System.currentTimeMillis();
			final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			while (running)
			{
				final long elapsed = System.currentTimeMillis() - start;
				outer.post(new Runnable() {
					public void run() {
						if (forced) return;
						outer.timeView.setText(format.format(new Date(elapsed)));
						outer.mProgressLayout.setProgress((int) elapsed);
					}
				});
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}

		void forceStop()
		{
			forced = true;
			end();
			// Interrupting wakes the 200 ms sleep, so the thread returns at once instead of
			// posting one more update.
			interrupt();
		}

		void end()
		{
			running = false;
		}
	}
}
