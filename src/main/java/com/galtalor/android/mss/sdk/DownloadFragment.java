/*
 * Bottom sheet that lets the user pick a clip length in whole minutes, starting at a given time,
 * and asks the camera for a download link covering that span. showPopup toggles the sheet under a
 * fixed tag and passes the start time in the arguments. onCreateView reads that time, builds the
 * views and shows the formatted start. The download button calls requestDownload, whose callback
 * hands the link to the system download manager or shows a Snackbar, then dismisses the sheet. The
 * camera and its manager are fetched from the host activity on each use, so every path checks them
 * for null.
 */
package com.galtalor.android.mss.sdk;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadFragment extends BottomSheetDialogFragment {
    private static final String TAG = "DownloadFragment";
    /**
     * Argument key holding the clip start time in epoch milliseconds.
     */
    private static final String K_TIME = "time";

    private SeekBar mDurationSeekbar;
    private TextView mDurationView;
    private Button mDownload;
    private ProgressBar mProgress;
    /**
     * Clip start in epoch milliseconds; zero means unset and is replaced by the current time in
     * onCreateView.
     */
    private long mTimeMs = 0;
    /**
     * Built once by getDateTimeFormat and reused for the life of the sheet.
     */
    @Nullable
    private SimpleDateFormat mDatetime;

    /**
     * True while a sheet added under this class's tag is still held by the manager.
     */
    static boolean isShown(@NonNull FragmentManager fm) {
        return fm.findFragmentByTag(TAG) != null;
    }

    /**
     * Acts as a toggle. If a sheet with the tag exists, it is removed and nothing new is shown.
     * Otherwise a new sheet is added on the back stack, so Back closes it.
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    static void showPopup(@NonNull FragmentManager fm, long timeMs) {
        Bundle args = new Bundle();
        args.putLong(K_TIME, timeMs);
        // Create the fragment and show it as a dialog.
        FragmentTransaction ft = fm.beginTransaction();

        Fragment f = fm.findFragmentByTag(TAG);
        if (f != null) {
            ft.remove(f).commit();
        } else {
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction.
            DownloadFragment df = new DownloadFragment();
            df.setArguments(args);
            ft.addToBackStack(null);
            df.show(ft, TAG);
        }
    }

    public DownloadFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null) {
            // A missing key also yields 0, which the check below turns into the current time.
            mTimeMs = getArguments().getLong(K_TIME, 0);
        }
        if (mTimeMs == 0) {
            mTimeMs = System.currentTimeMillis();
        }

        View v = inflater.inflate(R.layout.galtalor_sdk_fragment_download, container, false);
        TextView startView = (TextView) v.findViewById(R.id.txt_start_value);
        mDownload = (Button) v.findViewById(R.id.btn_download);
        mDurationSeekbar = (SeekBar) v.findViewById(R.id.duration_bar);
        mDurationView = (TextView) v.findViewById(R.id.txt_duration_value);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);

        setProgressTint();

        // Tints the seek bar track orange. The thumb is tinted only from API 16 on, where getThumb
        // is available.
        mDurationSeekbar.getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.orange), PorterDuff.Mode.SRC_IN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDurationSeekbar.getThumb().setColorFilter(ContextCompat.getColor(getContext(), R.color.orange), PorterDuff.Mode.SRC_IN);
        }

        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getGaltalorCamera() != null && getManager() != null) {
                    requestDownload(getGaltalorCamera(), getManager());
                }
            }
        });

        mDurationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar progress p stands for p + 1 minutes, so progress 0 reads "01:00" and
                // progress 9 reads "10:00".
                mDurationView.setText(String.format(Locale.getDefault(), "%02d:00", progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mDurationSeekbar.setProgress(0);

        // The start label stays empty when the host has no manager or camera yet.
        if (getManager() != null && getGaltalorCamera() != null) {
            startView.setText(getDateTimeFormat(getManager(), getGaltalorCamera()).format(new Date(mTimeMs)));
        }

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the sheet is hidden rather than removed, and it is shown again on return to
        // portrait.
        int visibility = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE;
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    /**
     * Below API 21 the spinner drawable is wrapped so DrawableCompat can tint it; from 21 on, a
     * SRC_IN colour filter is applied directly.
     */
    private void setProgressTint() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable wrapDrawable = DrawableCompat.wrap(mProgress.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), R.color.orange));
            mProgress.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.orange), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The pattern follows the device's 24-hour setting, the text uses the player locale and the
     * clock uses the camera's time zone, so the start matches the camera's local time. Once
     * cached, later changes to any of these are not picked up.
     */
    private SimpleDateFormat getDateTimeFormat(@NonNull CameraManagerFragment manager, @NonNull GaltalorVideoDevice camera) {
        if (mDatetime == null) {
            if (DateFormat.is24HourFormat(getContext())) {
                mDatetime = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", manager.getPlayerLocale());
            } else {
                mDatetime = new SimpleDateFormat("dd MMM yyyy hh:mm:ss a", manager.getPlayerLocale());
            }
            mDatetime.setTimeZone(camera.getTimeZone());
        }
        return mDatetime;
    }

    private int getDuration() {
        // Clip length in seconds is (progress + 1) × 60, capped at 600. Progress 3 gives 240, and
        // progress 9 or anything higher gives 600.
        return Math.min(600, (mDurationSeekbar.getProgress() + 1) * 60);
    }

    private String getFilename(@NonNull final GaltalorVideoDevice camera, @NonNull final CameraManagerFragment manager) {
        // The name joins the camera label, the start time in the camera's filename format and the
        // minute count, so progress 4 ends it in "5min.mp4". Above 127 characters, only the label
        // plus ".mp4" is used.
        String date = Utils.getDateTimeFilenameFormat(getContext(), manager, camera).format(new Date(mTimeMs));
        String fname = camera.getLabel() + " " + date + " " + (mDurationSeekbar.getProgress() + 1) + "min.mp4";
        String fname_short = camera.getLabel() + ".mp4";
        return fname.length() > 127 ? fname_short : fname;
    }

    private void requestDownload(@NonNull final GaltalorVideoDevice camera, @NonNull final CameraManagerFragment manager) {
        // The button gives way to the spinner for the rest of the sheet's life, which the callback
        // ends when it dismisses the sheet.
        mDownload.setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        // The start goes to the camera in whole seconds (epoch milliseconds divided by 1000,
        // truncated), with the length taken from getDuration.
        camera.getVideoDownload(mTimeMs / 1000, getDuration(), new GaltalorVideoDevice.VideoDownloadCallback() {
            @Override
            public void onDownloadURLReady(GaltalorError error, String downloadURL) {
                // A usable link also needs an attached context, because both the download request
                // and the filename use it.
                if (error == null && downloadURL != null && getContext() != null) {
                    Utils.downloadManagerAddFile(Uri.parse(downloadURL), getContext(), camera.getVideoDownloadFolder(), getFilename(camera, manager));
                } else if (getActivity() != null) {
                    View root = getActivity().findViewById(android.R.id.content);
                    // The camera's error message is preferred. A missing link with no error falls
                    // back to the generic server error string.
                    String message = error != null ? error.errorMessage : getString(R.string.api_error_server);
                    if (root != null) {
                        Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show();
                    }
                }
                // Dismissed on every outcome, whether the download succeeded or failed, while the
                // sheet is shown: a detached sheet, or one whose state is saved, cannot be dismissed.
                if (isResumed()) {
                    DownloadFragment.this.dismiss();
                }
            }
        });
    }

    @Nullable
    private GaltalorCameraPlayerHost getCameraHost() {
        // Null before attach or after detach. Throws ClassCastException if the activity does not
        // implement GaltalorCameraPlayerHost.
        return (GaltalorCameraPlayerHost) getActivity();
    }

    @Nullable
    private CameraManagerFragment getManager() {
        // Null whenever the fragment is detached, so callers check the result before use.
        return getCameraHost() != null ? getCameraHost().getManager() : null;
    }

    @Nullable
    private GaltalorVideoDevice getGaltalorCamera() {
        return getCameraHost() != null ? getCameraHost().getCamera() : null;
    }

}
