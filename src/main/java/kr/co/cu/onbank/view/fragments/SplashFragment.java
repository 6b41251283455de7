/*
 * Shows the splash screen: a frame animation runs on the splash image, and once it reaches its
 * last frame a blink animation is attached to the same view. onCreate sets the shared
 * XApplication.isSplash flag before any view exists. getInstance keeps one shared fragment in a
 * static field, and onDestroy clears that field. The view must be inflated in onCreateView before
 * onActivityCreated looks up the image.
 */
package kr.co.cu.onbank.view.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nortevia.xecure.XApplication;

import kr.co.cu.onbank.R;


/**
 * 스플래시 화면
 */
public class SplashFragment extends Fragment {

	/**
	 * Shared by getInstance(); cleared when that fragment is destroyed.
	 */
	static SplashFragment mInstance;

	View mRootView;

	/**
	 * Returns the shared instance, creating it when none is held.
	 */
	public static SplashFragment getInstance() {
		if (mInstance == null) {
			mInstance = new SplashFragment();
		}
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XApplication.isSplash = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only clears the field when this fragment is the one held, so destroying some other
		// instance does not drop the shared one.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_splash, container, false);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		final ImageView splash = mRootView.findViewById(R.id.splash);
		// Draws the image on a hardware layer while the frame animation runs.
		splash.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		splash.setBackgroundResource(R.drawable.anim_splash);

		// The drawable set just above is read back as an AnimationDrawable so it can be started
		// and measured.
		final AnimationDrawable animSplash = (AnimationDrawable) splash.getBackground();

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				animSplash.start();
			}
		});

		// The delay is the first frame's duration times one less than the frame count, so frames
		// of equal length put the blink at the start of the last frame; for example, 10 frames of
		// 100 ms give 900 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// the splash may already be closed (the page's first call closes it)
				if (getActivity() == null) return;
				// Runs the blink setup on the UI thread, using the activity that was checked just
				// above.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						splash.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_blink));
					}
				});
			}
		}, animSplash.getDuration(0) * (animSplash.getNumberOfFrames() - 1));

	}
}
