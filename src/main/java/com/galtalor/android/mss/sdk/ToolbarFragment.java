/*
 * Shows the player's action toolbar and sends each tap to the manager reached through the hosting
 * activity: snapshot, privacy shutter, sound, push-to-talk, download, and a popup for choosing SD,
 * HD or FHD video mode. onPlayerStateUpdate is how player and camera state reach the toolbar, and
 * each refresh method sets the visibility, enabled or activated state of its control. In portrait
 * the toolbar is visible. In landscape it starts hidden, and slideUp and slideDown animate it in
 * and out. mAnimating stops a new slide from starting until the running one ends. Taps whose guard
 * finds no host or manager do nothing.
 */
package com.galtalor.android.mss.sdk;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

public class ToolbarFragment extends Fragment
		implements CameraComponentFragment, Animation.AnimationListener {

	private LinearLayout mShutter;
	private LinearLayout mSound;
	private LinearLayout mMic;
	private LinearLayout mSnapshot;
	private LinearLayout mDownload;
	private LinearLayout mVideoModeBloc;
	private TintableImageView mVideoModeImage;
	private BubbleLayout mBubbleLayout;
	private PopupWindow mPopupWindow;
	private Animation mAnimationEnter;
	private Animation mAnimationExit;
	/**
	 * Set by slideDown only when the exit animation actually starts, and posted to run after that
	 * animation ends.
	 */
	@Nullable
	private Runnable mExitAnimationListener;
	/**
	 * System.nanoTime() value of the last popup dismissal, read by the video-mode button to
	 * debounce reopening.
	 */
	private long mLastPopupDismissTime;
	/**
	 * Goes true when either animation starts and false when it ends. slideUp and slideDown ignore
	 * calls while it is true.
	 */
	private boolean mAnimating = false;

	/**
	 * Compared against differences of System.nanoTime(), so the unit is nanoseconds (500,000,000
	 * ns = 0.5 s).
	 */
	private static final long NANO_HALF_SECOND = 500000000; // 500ms

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.galtalor_sdk_fragment_toolbar, container, false);

		mDownload = (LinearLayout)v.findViewById(R.id.container_download);
		mMic = (LinearLayout)v.findViewById(R.id.container_mic);
		mSnapshot = (LinearLayout) v.findViewById(R.id.container_snapshot);
		mShutter = (LinearLayout) v.findViewById(R.id.container_privacy);
		mSound = (LinearLayout) v.findViewById(R.id.container_sound);
		mVideoModeBloc = (LinearLayout)v.findViewById(R.id.container_videomode);
		mVideoModeImage = (TintableImageView)v.findViewById(R.id.image_video_mode);

		mSnapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getManager() != null) getManager().takeScreenshot();
			}
		});

		mShutter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getManager() != null) getManager().toggleShutter();
			}
		});

		mSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getManager() != null) getManager().toggleMute();
			}
		});

		mMic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Push-to-talk needs a manager and a camera that reports push_to_talk_available.
				// In every other case, including no host or no camera, a short snackbar explains
				// that two-way audio is unavailable.
				if (getManager() != null && getCameraHost() != null && getCameraHost().getCamera() != null && getCameraHost().getCamera().push_to_talk_available) {
					getManager().togglePushToTalk();
				} else {
					Snackbar.make(getView(), R.string.player_error_no2wayAudio, Snackbar.LENGTH_SHORT).show();
				}
			}
		});

		mDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getManager() != null) getManager().downloadAction();
			}
		});

		// Order matters: prepareBubblePopupHdSd sets a listener on mVideoModeBloc, so the views
		// must be found first. setLayoutConfiguration then hides the root in landscape before it
		// is shown.
		prepareBubblePopupHdSd();
		setLayoutConfiguration(v, getResources().getConfiguration().orientation);
		setupAnimations();

		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// getView() may be null here; setLayoutConfiguration skips the call in that case.
		setLayoutConfiguration(getView(), newConfig.orientation);
	}

	@Override
	public void onPlayerStateUpdate(@NonNull CameraPlayerState state, @NonNull GaltalorVideoDevice camera) {
		configureBubblePopup(camera);
		refreshShutter(state, camera);
		refreshSound(state, camera);
		refreshDownload(state);
		refreshMic(state);
		refreshSnapshot(state);
		refreshVideoMode(state, camera);
	}

	@Override
	public void onPlayerPositionUpdate(long currentTimeMs) {

	}

	private void setLayoutConfiguration(View view, int orientation) {

		// Landscape gives GONE and any other orientation gives VISIBLE, so rotating to portrait
		// brings back a toolbar that a slide had hidden.
		int visibility = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? View.GONE : View.VISIBLE;

		if(view!=null){
			view.setVisibility(visibility);
		}
	}

	void slideUp() {
		// Ignored in portrait, without a view, or mid-animation. A caller can check isAnimating()
		// to learn whether a request could be dropped.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getView()!=null && !mAnimating) {
			getView().startAnimation(mAnimationEnter);
		}
	}

	void slideDown(Runnable onFinish) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && getView()!=null && !mAnimating) {
			// If the guard fails, onFinish is not stored and will never run.
			getView().startAnimation(mAnimationExit);
			mExitAnimationListener = onFinish;
		}
	}

	boolean isAnimating() {
		return mAnimating;
	}

	private void setupAnimations() {
		// The fragment listens to both animations, so the callbacks below tell them apart by
		// identity.
		mAnimationEnter = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom);
		mAnimationEnter.setAnimationListener(this);
		mAnimationExit = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_bottom);
		mAnimationExit.setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The view must be made visible as the enter animation starts, or the slide-in would
		// animate an invisible view.
		if (animation == mAnimationEnter && getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
		mAnimating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the exit animation hides the view. The finish callback is posted to the calling
		// thread's looper, so it runs after this callback has returned.
		if (animation == mAnimationExit && getView() != null) {
			getView().setVisibility(View.GONE);

			if (mExitAnimationListener != null) {
				new Handler().post(mExitAnimationListener);
			}
		}
		mAnimating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@SuppressLint("InflateParams")
	private void prepareBubblePopupHdSd() {
		// The popup content has no parent to inflate into, so the root is null and the lint
		// warning is suppressed.
		mBubbleLayout = (BubbleLayout)LayoutInflater.from(getContext()).inflate(R.layout.galtalor_sdk_toolbar_hd_bubble, null);
		mPopupWindow = BubblePopupHelper.create(getContext(), mBubbleLayout);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mLastPopupDismissTime = System.nanoTime();
			}
		});

		mVideoModeBloc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Avoid reopening the popup immediately
				if ((System.nanoTime() - mLastPopupDismissTime) >= NANO_HALF_SECOND) {
					int xOff = 0;
					// showAsDropDown places the popup below v, so a negative yOff lifts it by v's
					// height plus the bubble height. For example, a 48 px button and a 60 px
					// bubble give yOff = -108, which puts the bubble directly above the button.
					int yOff = -v.getHeight() - getResources().getDimensionPixelSize(R.dimen.galtalor_toolbar_bubble_layout_height);
					mPopupWindow.showAsDropDown(v, xOff, yOff);
				}
			}
		});

		// These mode strings match the cases refreshVideoMode switches on when it picks the icon.
		mBubbleLayout.findViewById(R.id.bubble_sd).setOnClickListener(pushNewVideoMode("SD"));
		mBubbleLayout.findViewById(R.id.bubble_hd).setOnClickListener(pushNewVideoMode("HD"));
		mBubbleLayout.findViewById(R.id.bubble_fhd).setOnClickListener(pushNewVideoMode("FHD"));
	}

	private void configureBubblePopup(@NonNull GaltalorVideoDevice camera) {
		if (camera instanceof GaltalorCamera) {
			// For GaltalorCamera only SD and HD are offered.
			mPopupWindow.getContentView().findViewById(R.id.bubble_fhd).setVisibility(View.GONE);
			// Move the arrow to fit the remaining two entries
			float arrowX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			mBubbleLayout.setArrowPosition(arrowX);
		}
	}

	private View.OnClickListener pushNewVideoMode(final String mode) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed only when a manager exists; otherwise the tap does
				// nothing and the popup stays open.
				if (getManager() != null) {
					getManager().toggleVideoMode(mode);
					mPopupWindow.dismiss();
				}
			}
		};
	}

	private void refreshShutter(@NonNull CameraPlayerState state, @NonNull GaltalorVideoDevice camera) {
		boolean isPrivacyOn = camera.getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.PRIVACY;
		boolean isCameraOffline = (camera.getCameraStatus() == GaltalorVideoDevice.GaltalorVideoDeviceState.OFFLINE);

		// Is camera in LIVE mode (either starting connection
		// or connected)
		boolean isLive = state.getPlayerMode() == CameraPlayerState.MODE_LIVE;

		// Shutter action in progress OR
		// CAMERA OFFLINE OR
		// live is still connecting.
		boolean isShutterActionDisabled = state.isShutterActionInProgress()
				|| isCameraOffline
				|| (isLive && state.isConnecting());

		// Activated shows privacy on, while enabled decides whether the shutter accepts taps.
		mShutter.setActivated(isPrivacyOn);
		mShutter.setEnabled(!isShutterActionDisabled);
	}

	private void refreshSound(@NonNull CameraPlayerState state, @NonNull GaltalorVideoDevice camera) {
		// Activated when the camera's microphone is off.
		mSound.setActivated(!camera.isCameraMicEnabled());
		mSound.setEnabled(!state.isMicActionInProgress());
	}

	private void refreshVideoMode(@NonNull CameraPlayerState state, @NonNull GaltalorVideoDevice camera) {
		// Update toolbar icon
		switch (camera.getVideoMode()) {
		case "SD":
			mVideoModeImage.setImageResource(R.drawable.ic_toolbar_sd);
			break;
		case "HD":
			mVideoModeImage.setImageResource(R.drawable.ic_toolbar_hd);
			break;
		case "FHD":
			mVideoModeImage.setImageResource(R.drawable.ic_toolbar_fhd);
			break;
		}

		// Disable change
		mVideoModeBloc.setEnabled(!state.isVideoModeUpdateInProgress());
	}

	private void refreshSnapshot(CameraPlayerState state) {
		// A snapshot needs video that is playing and not still connecting.
		mSnapshot.setEnabled(state.isPlayingVideo() && !state.isConnecting());
	}

	private void refreshMic(CameraPlayerState state) {
		switch (state.getPlayerMode()) {
		// The mic shows only in live mode. In CVR and event modes it is hidden and its enabled
		// state is left as is. Any other mode value changes nothing.
		case CameraPlayerState.MODE_LIVE:
			mMic.setVisibility(View.VISIBLE);
			mMic.setEnabled(state.isPlayingVideo() && !state.isConnecting());
			break;

		case CameraPlayerState.MODE_CVR:
		case CameraPlayerState.MODE_EVENT:
			mMic.setVisibility(View.GONE);
			break;
		}
	}

	private void refreshDownload(CameraPlayerState state) {
		switch (state.getPlayerMode()) {
		// The opposite of the mic: download is hidden live and shown for recorded playback,
		// enabled only while video plays.
		case CameraPlayerState.MODE_LIVE:
			mDownload.setVisibility(View.GONE);
			break;

		case CameraPlayerState.MODE_CVR:
		case CameraPlayerState.MODE_EVENT:
			boolean isEnable = state.isPlayingVideo();
			mDownload.setVisibility(View.VISIBLE);
			mDownload.setEnabled(isEnable);
			break;
		}
	}

	@Nullable
	private GaltalorCameraPlayerHost getCameraHost() {
		// Null while detached. The cast throws if the activity does not implement
		// GaltalorCameraPlayerHost.
		return (GaltalorCameraPlayerHost)getActivity();
	}

	@Nullable
	private CameraManagerFragment getManager() {
		// Null while the fragment is detached, which every click handler checks for.
		return getCameraHost() != null ? getCameraHost().getManager() : null;
	}

	@Nullable
	private GaltalorVideoDevice getCamera() {
		return getCameraHost() != null ? getCameraHost().getCamera() : null;
	}
}
