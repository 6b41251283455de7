package oz.client.shape.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import kr.co.cu.onbank.R;
import oz.main.OZStorage;
import oz.util.OZButton;

/**
 * The report's image-picker input component: a camera preview with shutter, gallery and paper-ID
 * choice. The anonymous listeners and runnables below are the viewer's own code. Around them, the
 * window itself stands in for the SDK's (its renderer is native and not rebuilt): the native calls
 * keep what they are given, the layout is a plain frame over a SurfaceView preview, and the camera
 * is driven through android.hardware.Camera.
 */
public class ICImagePickerWnd extends FrameLayout {

	/** The picker was opened on the gallery; OZReportViewerImpl clears it when the pick returns. */
	public static boolean isStartGallay = false;
	/** The gallery was opened from the popup, which stays open. */
	public static boolean isStartGallayForNotClosePopup = false;

	/** The camera preview surface and the rotation applied to its frames. */
	static class CameraPreview extends SurfaceView {
		int rotationResult = 0;
		Camera camera;

		CameraPreview(Context context) {
			super(context);
		}

		void setCamera(Camera camera) {
			this.camera = camera;
		}
	}

	/** The beep after an automatic shot. */
	static class BeepManager {
		private ToneGenerator tone;

		void playBeepSoundAndVibrate() {
			if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
			tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		}
	}

	/** The worker that decodes preview frames. */
	static class SealThread extends HandlerThread {
		private Handler handler;

		SealThread() {
			super("OZSealThread");
		}

		synchronized Handler getHandler() {
			if (handler == null) {
				if (!isAlive()) start();
				handler = new Handler(getLooper());
			}
			return handler;
		}
	}

	// component bounds in the page, and the picture's size
	float m_left, m_top, m_right, m_bottom;
	float bmpWidth, bmpHeight;
	int __x, __y, __finalWidth, __finalHeight;
	float m_buttonLayerWidth;

	// camera
	Camera mCamera;
	CameraPreview mPreview;
	SealThread sealThread = new SealThread();
	BeepManager beepManager = new BeepManager();
	int cameraType = 0;
	int m_facingMode = 0;
	int m_isFocused = 0;
	int m_isOnceFocused = 0;
	int m_isForceShutter = 0;
	boolean startPreview = false;
	boolean autoFocus = false;
	boolean onShutter = false;
	boolean isUserShutterClicking = false;
	boolean m_pictureSuccess = false;
	boolean m_isFound = false;
	boolean autoFocusCallBackFlag = false;
	Bitmap bitmap;
	Bitmap preview_bitmap;

	// buttons, tooltip and popup
	OZButton OZButton1, OZButton2, OZButton3, OZButton4;
	TextView _tooltipTextView;
	LinearLayout OZTooltipTextLayout, OZTooltipTextLayout_Top, linearLayoutSignTop;
	int _tooltipWidth;
	int m_ImagePickerIconPos = 0;
	int m_prevNextIconPosition = 0;
	boolean m_isShowChooseButton = true;
	boolean m_isShowSaveButton = false;
	boolean showPrevNextBtn = false;
	String tooltip = "";
	PopupWindow pw;
	int postCount = 0;
	boolean isClicked = false;
	boolean isClickFlag = true;
	boolean isClickedComfirm = false;
	boolean isFlushAnimation = false;
	boolean notInvalidate = false;
	boolean clipping = false;
	boolean paused = false;
	boolean inputRender = true;
	int status = 0;

	// paper-ID choice
	ArrayList<Integer> paperIds;
	ArrayList<String> paperNames;
	AlertDialog mIDPopupDlg;
	boolean m_isChoiced = false;

	// what the native side was handed
	int selectedPaperId = -1;
	boolean focused = false;
	byte[] lastPicture;
	Handler decodeHandler;
	int decodeMessage;

	Camera.ShutterCallback mShutterListener = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		// Auto-focus callback
		public void onAutoFocus(boolean success, Camera camera) {

			Log.d("OZViewer", "Camera onAutoFocus==" + success);

			// Set on every callback, even a failed focus; the picture callback clears it.
			ICImagePickerWnd.this.m_isOnceFocused = 1;

			// Camera types 4 and 7 record focus only while no user shutter press is in progress.
			if ((ICImagePickerWnd.this.getCameraType() == 4 || ICImagePickerWnd.this.getCameraType() == 7)
					&& !ICImagePickerWnd.this.isUserShutterClicking) {
				synchronized (ICImagePickerWnd.this) {
					ICImagePickerWnd.this.m_isFocused = 1;
				}
			}

			// Automatic shutter
			if (ICImagePickerWnd.this.autoFocus && ICImagePickerWnd.this.onShutter && ICImagePickerWnd.this.mCamera != null) {

				try {
					// Waits 200 ms after focusing before the automatic shot.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 自动快门时发生异常的情况,取消自动快门模式
				try {

					ICImagePickerWnd.this.mCamera.takePicture(ICImagePickerWnd.this.mShutterListener, null,
							null, ICImagePickerWnd.this.mPictureListener);
					// A successful shot returns here and skips the preview restart; the picture
					// callback takes over.
					return;
				} catch(Throwable e) {
					// If the shot throws, the code falls through to restart the preview.
					ICImagePickerWnd.this.setAutoFocusCallBackFlag(false);
				}

			}
			if ( camera != null ) {
				ICImagePickerWnd.this.startPreview(camera);
			}
			ICImagePickerWnd.this.setAutoFocusCallBackFlag(false);

			ICImagePickerWnd.this.post(new Runnable() {

				public void run() {
					ICImagePickerWnd.this.repaint();
				}
			});
		}
	};

	Camera.PictureCallback mPictureListener = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {

			// Preview stops first for every camera type.
			ICImagePickerWnd.this.stopPreview();

			if (ICImagePickerWnd.this.getCameraType() == 0) {
				if (data != null) {
					if (ICImagePickerWnd.this.mPreview == null) {
						Log.d("OZViewer", "camera main thread is busy.");
						return;
					}

					// The component size is read before computeAllSize and is passed to the native
					// call unchanged.
					float width = ICImagePickerWnd.this.m_right - ICImagePickerWnd.this.m_left;
					float height = ICImagePickerWnd.this.m_bottom - ICImagePickerWnd.this.m_top;
					ICImagePickerWnd.this.computeAllSize();

					// Facing mode 1 is mirrored left to right and re-encoded as JPEG at quality 100,
					// replacing data.
					if (ICImagePickerWnd.this.m_facingMode == 1) {
						Matrix mat = new Matrix();
						Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
						int w = bmp.getWidth();
						int h = bmp.getHeight();
						Matrix m = new Matrix();
						// Row-major 3x3 matrix that maps x to -x and leaves y unchanged.
						float[] mValues = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
						m.setValues(mValues);
						mat.postConcat(m);
						Bitmap flipped = Bitmap.createBitmap(bmp, 0, 0, w, h, mat, true); // 左右反転
						bmp.recycle();

						ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
						flipped.compress(Bitmap.CompressFormat.JPEG, 100, byteArr);

						data = byteArr.toByteArray();

					}

					Log.d("OZViewer",
							String.format(
									"img width, height(%d, %d), comp width, height(%d, %d), rotation, x, y, finalWidth, finalHeight (%d, %d, %d, %d, %d)",
									(int)ICImagePickerWnd.this.bmpWidth, (int)ICImagePickerWnd.this.bmpHeight, (int)(ICImagePickerWnd.this.m_right - ICImagePickerWnd.this.m_left), (int)(ICImagePickerWnd.this.m_bottom - ICImagePickerWnd.this.m_top),
									ICImagePickerWnd.this.mPreview.rotationResult, ICImagePickerWnd.this.__x, ICImagePickerWnd.this.__y, ICImagePickerWnd.this.__finalWidth, ICImagePickerWnd.this.__finalHeight));

					// Focusの初期化
					int focused = ICImagePickerWnd.this.m_isOnceFocused;
					// The value is read before it is cleared, so the native call sees whether focus
					// happened since the last shot.
					if (focused == 1) {
						ICImagePickerWnd.this.m_isOnceFocused = 0;
					}

					// Android固有のnativeメソッド
					if (ICImagePickerWnd.this.__finalWidth != 0 && ICImagePickerWnd.this.__finalHeight != 0) {
						// Skipped when the computed final size is zero. Type 0 always passes true for
						// the user-click argument.
						ICImagePickerWnd.this.nativeCameraPicture(
								data, 
								(int)ICImagePickerWnd.this.bmpWidth, (int)ICImagePickerWnd.this.bmpHeight,
								ICImagePickerWnd.this.__x, ICImagePickerWnd.this.__y, ICImagePickerWnd.this.__finalWidth, ICImagePickerWnd.this.__finalHeight, (int)width,
								(int)height,
								ICImagePickerWnd.this.mPreview.rotationResult, ICImagePickerWnd.this.getCameraType(), ICImagePickerWnd.this.m_isFocused, focused, true);
					} else {
						Log.e("OZViewer", "component size is zero");
					}

					ICImagePickerWnd.this.repaint();
				}
			}

			else if (ICImagePickerWnd.this.getCameraType() == 99 || ICImagePickerWnd.this.getCameraType() == 4
					|| ICImagePickerWnd.this.getCameraType() == 7) {

				if (data != null) {
					// This early return also skips postCameraPicture.
					if (ICImagePickerWnd.this.mPreview == null) {
						Log.d("OZViewer", "camera main thread is busy.");
						return;
					}

					float width = ICImagePickerWnd.this.m_right - ICImagePickerWnd.this.m_left;
					float height = ICImagePickerWnd.this.m_bottom - ICImagePickerWnd.this.m_top;
					if (ICImagePickerWnd.this.bitmap != null)
						ICImagePickerWnd.this.bitmap.recycle();
					ICImagePickerWnd.this.bitmap = null;

					// Type 4 uses a square of the shorter side, e.g. 300x200 becomes 200x200.
					if (ICImagePickerWnd.this.getCameraType() == 4) {
						if (width > height) {
							width = height;
						} else if (width < height) {
							height = width;
						}
					}

					ICImagePickerWnd.this.computeCenterSize();

					Log.d("OZViewer",
							String.format(
									"img width, height(%d, %d), comp width, height(%d, %d), rotation, x, y, finalWidth, finalHeight (%d, %d, %d, %d, %d)",
									(int)ICImagePickerWnd.this.bmpWidth, (int)ICImagePickerWnd.this.bmpHeight, (int)(ICImagePickerWnd.this.m_right - ICImagePickerWnd.this.m_left), (int)(ICImagePickerWnd.this.m_bottom - ICImagePickerWnd.this.m_top),
									ICImagePickerWnd.this.mPreview.rotationResult, ICImagePickerWnd.this.__x, ICImagePickerWnd.this.__y, ICImagePickerWnd.this.__finalWidth, ICImagePickerWnd.this.__finalHeight));

					// Focusの初期化
					int focused = ICImagePickerWnd.this.m_isOnceFocused;
					if (focused == 1) {
						ICImagePickerWnd.this.m_isOnceFocused = 0;
					}
					// The user-click flag is consumed once per picture.
					boolean realClick = ICImagePickerWnd.this.isUserShutterClicking;
					if (realClick) {
						ICImagePickerWnd.this.isUserShutterClicking = false;
					}

					// Android固有のnativeメソッド
					if (ICImagePickerWnd.this.__finalWidth != 0 && ICImagePickerWnd.this.__finalHeight != 0) {
						ICImagePickerWnd.this.nativeCameraPicture(data, (int)ICImagePickerWnd.this.bmpWidth, (int)ICImagePickerWnd.this.bmpHeight, ICImagePickerWnd.this.__x, ICImagePickerWnd.this.__y,
								ICImagePickerWnd.this.__finalWidth, ICImagePickerWnd.this.__finalHeight, (int)width, (int)height,
								ICImagePickerWnd.this.mPreview.rotationResult, ICImagePickerWnd.this.getCameraType(), ICImagePickerWnd.this.m_isFocused, focused, realClick);
					} else {
						Log.e("OZViewer", "component size is zero");
					}

					// 一時使われているビットマップを削除
					if (ICImagePickerWnd.this.preview_bitmap != null)
						ICImagePickerWnd.this.preview_bitmap.recycle();
					ICImagePickerWnd.this.preview_bitmap = null;

					// The first shot that is not a user press restarts the preview and returns,
					// skipping the repaint, the found reset and postCameraPicture. Later ones beep.
					if (!realClick && !ICImagePickerWnd.this.m_pictureSuccess) {
						ICImagePickerWnd.this.startCameraPreview(false);
						ICImagePickerWnd.this.m_pictureSuccess = true;
						ICImagePickerWnd.this.isClickFlag = true;
						ICImagePickerWnd.this.onShutter = false;
						return;
					} else if (!realClick && ICImagePickerWnd.this.m_pictureSuccess) {
						if (ICImagePickerWnd.this.beepManager != null) {
							ICImagePickerWnd.this.beepManager.playBeepSoundAndVibrate();
						}
					}

					ICImagePickerWnd.this.m_isFound = false;

					ICImagePickerWnd.this.repaint();
				}
			}

			// Also reached when data is null or the camera type matches no branch.
			ICImagePickerWnd.this.postCameraPicture();

		}
	};

	public ICImagePickerWnd(Context context) {
		super(context);
		mPreview = new CameraPreview(context);
		OZButton1 = new OZButton(context, 0);
		OZButton2 = new OZButton(context, 1);
		OZButton3 = new OZButton(context, 2);
		OZButton4 = new OZButton(context, 3);
		_tooltipTextView = new TextView(context);
		OZTooltipTextLayout = new LinearLayout(context);
		OZTooltipTextLayout_Top = new LinearLayout(context);
		linearLayoutSignTop = new LinearLayout(context);
		OZTooltipTextLayout.addView(_tooltipTextView);
	}

	// ---- native side (kept in fields) ----

	void nativeOnSelectePaperIds(int paperId) {
		selectedPaperId = paperId;
	}

	void nativeOnFocus(boolean focus) {
		focused = focus;
	}

	void nativeCameraPicture(byte[] data, int bmpWidth, int bmpHeight, int x, int y, int finalWidth, int finalHeight,
			int compWidth, int compHeight, int rotation, int cameraType, int isFocused, int onceFocused, boolean userClick) {
		lastPicture = data;
	}

	void sendImageBitmap() {
	}

	void postCameraPicture() {
		post(new Runnable() {
			public void run() {
				resetAfterShot();
			}
		});
	}

	// ---- state ----

	int getCameraType() {
		return cameraType;
	}

	void setStatus(int status) {
		this.status = status;
	}

	void setPaused(boolean paused) {
		this.paused = paused;
	}

	void setClipping(boolean clipping) {
		this.clipping = clipping;
	}

	void setNotInvalidate(boolean notInvalidate) {
		this.notInvalidate = notInvalidate;
	}

	void setAutoFocusCallBackFlag(boolean flag) {
		autoFocusCallBackFlag = flag;
	}

	void setHandler(Handler handler, int message) {
		decodeHandler = handler;
		decodeMessage = message;
	}

	boolean isInputRender() {
		return inputRender;
	}

	boolean isShowPrevNextBtn() {
		return showPrevNextBtn;
	}

	boolean hasTooltip() {
		return tooltip != null && tooltip.length() > 0;
	}

	String getTooltip_2() {
		return tooltip;
	}

	int getIconPrevNextWidthMargin() {
		return OZStorage.m_SignPadPrevNexticonMargin.x;
	}

	boolean isCheckMultiLine(TextView view, String text, int width) {
		return width > 0 && view.getPaint().measureText(text) > width;
	}

	boolean isOpenKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm != null && imm.isAcceptingText();
	}

	void getIconButton(OZButton button, int icon, boolean enabled) {
		button.setEnabled(enabled);
	}

	void repaint() {
		if (!notInvalidate) invalidate();
	}

	void animation(boolean flush, boolean close, boolean open) {
		repaint();
	}

	void callPostPageViewRequestFocus() {
		if (getParent() instanceof View) ((View) getParent()).requestFocus();
	}

	void closeInputComponentDialog() {
		isClickedComfirm = false;
	}

	void computeAllSize() {
		__x = 0;
		__y = 0;
		__finalWidth = (int) bmpWidth;
		__finalHeight = (int) bmpHeight;
	}

	/** The centred square of the picture (camera types 4, 7, 99). */
	void computeCenterSize() {
		int side = (int) Math.min(bmpWidth, bmpHeight);
		__x = (int) (bmpWidth - side) / 2;
		__y = (int) (bmpHeight - side) / 2;
		__finalWidth = side;
		__finalHeight = side;
	}

	public void removeAllObject() {
		removeAllViews();
		paperIds = null;
		paperNames = null;
	}

	void realOnClick() {
		isClicked = true;
		if (mCamera != null) startCameraPreview(true);
	}

	// ---- camera ----

	void startPreview(Camera camera) {
		camera.startPreview();
		startPreview = true;
	}

	void stopPreview() {
		if (mCamera != null) mCamera.stopPreview();
		startPreview = false;
	}

	void startCameraPreview(boolean focus) {
		if (mCamera == null) return;
		startPreview(mCamera);
		if (focus) autoFocus();
	}

	void autoFocus() {
		if (mCamera != null && !autoFocusCallBackFlag) {
			setAutoFocusCallBackFlag(true);
			mCamera.autoFocus(mAutoFocusCallback);
		}
	}

	/** Takes the picture once the document is found. */
	void action() {
		if (mCamera != null && !onShutter) {
			onShutter = true;
			mCamera.takePicture(mShutterListener, null, null, mPictureListener);
		}
	}

	void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	// ---- creation sites of the viewer's listeners and runnables ----

	/** The paper-ID choice dialog: picking a row selects that paper, then the status goes back. */
	void showPaperIdChoice(final int lastStatus) {
		m_isChoiced = true;
		DialogInterface.OnClickListener onPick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the chosen row index, used directly as an index into paperIds.
				int paperId = ICImagePickerWnd.this.paperIds.get(which);
				ICImagePickerWnd.this.nativeOnSelectePaperIds(paperId);


				// IDSelect Events
				// 二重click防止Flag
				ICImagePickerWnd.this.isClicked = false;

				// Lists are cleared, not dropped; the dismiss listener drops them.
				ICImagePickerWnd.this.mIDPopupDlg = null;
				if (ICImagePickerWnd.this.paperIds != null) {
					ICImagePickerWnd.this.paperIds.clear();
				}
				if (ICImagePickerWnd.this.paperNames != null) {
					ICImagePickerWnd.this.paperNames.clear();
				}
				ICImagePickerWnd.this.closeInputComponentDialog();

				// Statusを戻す
				ICImagePickerWnd.this.setStatus(lastStatus);

				ICImagePickerWnd.this.realOnClick();
			}
		};
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// 二重クリック防止フラグ
				ICImagePickerWnd.this.isClicked = false;
				// Cancel resets only the click guard, the choice flag and focus. The paper lists stay as
				// they are.
				ICImagePickerWnd.this.m_isChoiced = false;
				ICImagePickerWnd.this.nativeOnFocus(false);
				ICImagePickerWnd.this.closeInputComponentDialog();
			}
		};
		DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, including after a selection. The lists are emptied, then the
				// references are dropped.
				if (ICImagePickerWnd.this.paperIds != null) {
					ICImagePickerWnd.this.paperIds.clear();
				}
				if (ICImagePickerWnd.this.paperNames != null) {
					ICImagePickerWnd.this.paperNames.clear();
				}
				ICImagePickerWnd.this.paperIds = null;
				ICImagePickerWnd.this.paperNames = null;
				ICImagePickerWnd.this.mIDPopupDlg = null;

				ICImagePickerWnd.this.m_isChoiced = false;
			}
		};
		mIDPopupDlg = new AlertDialog.Builder(getContext())
				.setItems(paperNames.toArray(new String[0]), onPick)
				.setOnCancelListener(onCancel)
				.setOnDismissListener(onDismiss)
				.create();
		mIDPopupDlg.show();
	}

	/** Tears the window down on the UI thread. */
	public void closeWindow(boolean now) {
		Runnable teardown = new Runnable() {
		    public void run() {
		        // Exceptions from dismiss are ignored, and pw is cleared either way.
		        if (ICImagePickerWnd.this.pw != null && ICImagePickerWnd.this.pw.isShowing()) {
		        	// 解除時例外処理
		            try {
		            	ICImagePickerWnd.this.pw.dismiss();
					} catch (Exception e) {
					}
		        }
		        ICImagePickerWnd.this.pw = null;
		        if (ICImagePickerWnd.this.mCamera != null) {
		            // The camera is detached from the preview before it is released.
		            ICImagePickerWnd.this.mPreview.setCamera(null);
		            ICImagePickerWnd.this.releaseCamera();
		        }
		        ICImagePickerWnd.this.sealThread.quit();
		        ICImagePickerWnd.this.sealThread = new SealThread();

		        if ( ICImagePickerWnd.this.mPreview != null ) {
					// The preview is removed, and all objects cleared, only when the view has children.
					if ( ICImagePickerWnd.this.getChildCount() > 0 ) {
						ICImagePickerWnd.this.callPostPageViewRequestFocus();
						ICImagePickerWnd.this.removeView(ICImagePickerWnd.this.mPreview);
						// 全部空にする
						ICImagePickerWnd.this.removeAllObject();
					}
		        }

		        // Unpausing waits 200 ms after teardown.
		        ICImagePickerWnd.this.postDelayed(new Runnable() {
		            public void run() {
		            	ICImagePickerWnd.this.setPaused(false);
		            }
		        }, 200);

		        // Both bitmaps are recycled and then nulled, so a later recycle cannot hit a freed bitmap.
		        if (ICImagePickerWnd.this.bitmap != null) {
		            ICImagePickerWnd.this.bitmap.recycle();
		            ICImagePickerWnd.this.bitmap = null;
		            Log.d("OZViewer", "bitmap is null init...");
		        }

		        // ビットマップ削除
		        if (ICImagePickerWnd.this.preview_bitmap != null) {
		            ICImagePickerWnd.this.preview_bitmap.recycle();
		            ICImagePickerWnd.this.preview_bitmap = null;
		        }
		    }
		};
		if (now) teardown.run();
		else post(teardown);
	}

	void showPopup(View content) {
		pw = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		PopupWindow.OnDismissListener onDismiss = new PopupWindow.OnDismissListener() {
			public void onDismiss() {

				// Button click flag
				ICImagePickerWnd.this.isClicked = false;
				ICImagePickerWnd.this.sendImageBitmap();

				if (ICImagePickerWnd.isStartGallayForNotClosePopup) {
					ICImagePickerWnd.this.setNotInvalidate(true);
					ICImagePickerWnd.this.animation(ICImagePickerWnd.this.isFlushAnimation, true, false);
				} else {
					// The second animation flag is false only when the input renders and confirm was
					// clicked; any other dismissal passes true.
					if (!ICImagePickerWnd.this.isInputRender() || !ICImagePickerWnd.this.isClickedComfirm) {
						ICImagePickerWnd.this.animation(ICImagePickerWnd.this.isFlushAnimation, true, false);
					} else {
						ICImagePickerWnd.this.animation(ICImagePickerWnd.this.isFlushAnimation, false, false);
					}
				}
				// The flush request is used once by the branches above, then cleared.
				ICImagePickerWnd.this.isFlushAnimation = false;

				if (!ICImagePickerWnd.isStartGallayForNotClosePopup) {
					ICImagePickerWnd.this.nativeOnFocus(false);
				}

				// Invalidate
				ICImagePickerWnd.this.postDelayed(new Runnable() {
					public void run() {
						ICImagePickerWnd.this.repaint();
					}
				}, 300);

				ICImagePickerWnd.this.closeInputComponentDialog();
			}
		};
		pw.setOnDismissListener(onDismiss);
		pw.showAtLocation(this, android.view.Gravity.BOTTOM, 0, 0);
	}

	/** A preview frame could not be decoded: hand the failure on and restart the preview. */
	void onPreviewDecodeFailed() {
		post(new Runnable() {
			public void run() {
				Log.d("OZViewer", "Got preview callback, but no handler or resolution available");
				// Hands the seal thread's handler the decode_failed id before the preview restarts.
				ICImagePickerWnd.this.setHandler(ICImagePickerWnd.this.sealThread.getHandler(), R.id.decode_failed);
				ICImagePickerWnd.this.startCameraPreview(true);
			}
		});
	}

	void resetAfterShot() {
		post(new Runnable() {
			public void run() {
				ICImagePickerWnd.this.setClipping(false);
				ICImagePickerWnd.this.repaint();
				ICImagePickerWnd.this.isClickFlag = true;
				ICImagePickerWnd.this.onShutter = false;
				// Resets the shutter state so another shot can start.
				ICImagePickerWnd.this.m_isForceShutter = 0;
				ICImagePickerWnd.this.setAutoFocusCallBackFlag(false);

				// button状態変更
				OZButton [] btn = { ICImagePickerWnd.this.OZButton1, ICImagePickerWnd.this.OZButton2, ICImagePickerWnd.this.OZButton3, ICImagePickerWnd.this.OZButton4 };
				// Only buttons whose action is 1 get the reshutter description and icon 11.
				for(int i=0; i<btn.length; i++) {
					if (btn[i].getAction() == 1) {
						btn[i].setContentDescription("reshutter");
						ICImagePickerWnd.this.getIconButton(btn[i], 11, true);
					}
				}
			}
		});
	}

	void postDelayedDismiss() {
		postCount++;
		postDelayed(new Runnable() {
			public void run() {
		        // Dismisses the popup once it exists; otherwise postDelayedDismiss schedules another
		        // attempt.
		        if (ICImagePickerWnd.this.pw != null) {
		        	ICImagePickerWnd.this.pw.dismiss();
		        	ICImagePickerWnd.this.pw = null;
		        	ICImagePickerWnd.this.postCount = 0;

		        } else {
		        	ICImagePickerWnd.this.postDelayedDismiss();
		        }
			}
		}, 100);
	}

	/** Called by the frame decoder: the document was found, or focus should be retried. */
	void setFound(final int isFound, final int callFocus) {
		post(new Runnable() {
			public void run() {

				// Found is latched only on the first detection and never during a user shutter press.
				// Focus is requested only when nothing new was found.
				if (!ICImagePickerWnd.this.m_isFound && isFound == 1 && !ICImagePickerWnd.this.isUserShutterClicking) {
					ICImagePickerWnd.this.m_isFound = true;

					if (ICImagePickerWnd.this.startPreview) {
						System.out.println("SetFound method call.");
						ICImagePickerWnd.this.action();
					}

				} else if (callFocus == 1) {

					if (ICImagePickerWnd.this.startPreview) {
						System.out.println("callFocus============" + callFocus);
						ICImagePickerWnd.this.autoFocus();
					}
				}
			}
		});
	}

	void updateTooltipWidth() {
		post(new Runnable() {
			public void run() {

				int iconPrevNextWidthMargin = ICImagePickerWnd.this.getIconPrevNextWidthMargin();
				// Starts from the button layer width and subtracts what shares the row.
				ICImagePickerWnd.this._tooltipWidth = (int)ICImagePickerWnd.this.m_buttonLayerWidth;

				// Prev/next at position 3 or 7 with the icon position other than 3: subtract the prev/next
				// margin, if shown, plus 20dp.
				if ((ICImagePickerWnd.this.m_prevNextIconPosition == 3 && ICImagePickerWnd.this.m_ImagePickerIconPos != 3)
						|| (ICImagePickerWnd.this.m_prevNextIconPosition == 7 && ICImagePickerWnd.this.m_ImagePickerIconPos != 3)) {
					ICImagePickerWnd.this._tooltipWidth -= ((!ICImagePickerWnd.this.isShowPrevNextBtn()) ? 0 : iconPrevNextWidthMargin) + OZStorage.DpToPx(ICImagePickerWnd.this.getContext(), 20, true);

				} else if (ICImagePickerWnd.this.m_prevNextIconPosition == 7 && ICImagePickerWnd.this.m_ImagePickerIconPos == 3) {

					int[] buttonPositionOtherThanLeft = { ICImagePickerWnd.this.OZButton1.getAction(), ICImagePickerWnd.this.OZButton2.getAction(), ICImagePickerWnd.this.OZButton3.getAction(), ICImagePickerWnd.this.OZButton4.getAction() };
					OZButton[] OZButtonList = { ICImagePickerWnd.this.OZButton1, ICImagePickerWnd.this.OZButton2, ICImagePickerWnd.this.OZButton3, ICImagePickerWnd.this.OZButton4 };

					// Subtract the widths of the buttons matching the action conditions
					for (int i = 0; i < buttonPositionOtherThanLeft.length; i++) {
						int temp = buttonPositionOtherThanLeft[i];
						// Actions 0 and 1 always count. Action 2 counts only when choose is hidden, and
						// action 3 only when choose and save are both hidden.
						if (temp == 0 || temp == 1
								|| (temp == 2 || temp == 3 && !ICImagePickerWnd.this.m_isShowSaveButton) && !ICImagePickerWnd.this.m_isShowChooseButton) {
							ICImagePickerWnd.this._tooltipWidth -= OZButtonList[i].getBackground().getIntrinsicWidth();
						}
					}

					// Spacing in dp: 20 with choose, else 10, plus 10 for save and 20 for prev/next.
					// Choose, save and prev/next together give 50dp.
					int buttonCount = 0;
					if (ICImagePickerWnd.this.m_isShowChooseButton) {
						buttonCount += 20;
					} else {
						buttonCount += 10;
					}

					if (ICImagePickerWnd.this.m_isShowSaveButton) {
						buttonCount += 10;
					}

					if (ICImagePickerWnd.this.isShowPrevNextBtn()) {
						ICImagePickerWnd.this._tooltipWidth -= iconPrevNextWidthMargin;
						buttonCount += 20;
					}
					ICImagePickerWnd.this._tooltipWidth -= OZStorage.DpToPx(ICImagePickerWnd.this.getContext(), buttonCount, true);

				} else if (ICImagePickerWnd.this.m_ImagePickerIconPos == 3) {
					// Icon position 3 in any other layout leaves no tooltip width. All remaining layouts
					// keep the full layer width.
					ICImagePickerWnd.this._tooltipWidth = 0;
				}

				// The width is applied before the multi-line check, which uses the same width.
				ICImagePickerWnd.this._tooltipTextView.setLayoutParams(new LinearLayout.LayoutParams(ICImagePickerWnd.this._tooltipWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

				if (ICImagePickerWnd.this.hasTooltip()) {

					ICImagePickerWnd.this._tooltipTextView.setText(ICImagePickerWnd.this.getTooltip_2());
					ICImagePickerWnd.this.OZTooltipTextLayout.setVisibility(View.VISIBLE);

					if (ICImagePickerWnd.this.isCheckMultiLine(ICImagePickerWnd.this._tooltipTextView, ICImagePickerWnd.this.getTooltip_2(), ICImagePickerWnd.this._tooltipWidth)) {

						// Multi-line text moves to the top layout. The lower one stays INVISIBLE, so it
						// keeps its space.
						ICImagePickerWnd.this.OZTooltipTextLayout_Top.setVisibility(View.VISIBLE);
						ICImagePickerWnd.this.OZTooltipTextLayout.setVisibility(View.INVISIBLE);

						if (!(ICImagePickerWnd.this.m_ImagePickerIconPos == 3 || (ICImagePickerWnd.this.m_prevNextIconPosition == 3)
								|| ((ICImagePickerWnd.this.m_prevNextIconPosition == 7)))) {
							ICImagePickerWnd.this.linearLayoutSignTop.setVisibility(View.GONE);
						}
					} else {
						ICImagePickerWnd.this.OZTooltipTextLayout_Top.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	void OpenReTry(final int trycount) {
		postDelayed(new Runnable() {
			public void run() {
				// Retries while the keyboard is open, up to 20 times, then clicks after 200 ms anyway.
				if (ICImagePickerWnd.this.isOpenKeyboard() && trycount < 20) {
					ICImagePickerWnd.this.OpenReTry(trycount + 1);
				} else {
					ICImagePickerWnd.this.postDelayed(new Runnable() {
						public void run() {
							ICImagePickerWnd.this.realOnClick();
						}
					}, 200);
				}
			}
		}, 100);
	}
}
