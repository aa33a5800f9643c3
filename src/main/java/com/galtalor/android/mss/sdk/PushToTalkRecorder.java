package com.galtalor.android.mss.sdk;

import android.content.Context;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Manage PPT audio recording.
 */
public class PushToTalkRecorder {

    /**
     * One fixed file in the cache directory. prepare deletes it, so only the latest recording
     * exists.
     */
    private static final String TEMP_AUDIO_FILENAME = "galtalor_ppt.tmp.aac";

    private MediaRecorder mRecorder;
    private boolean mRecordInProgress = false;


    /***********************
     * Recording.
     ***********************/

    public void prepare(Context context) throws IOException, IllegalStateException {
        // Delete existing file.
        //noinspection ResultOfMethodCallIgnored
        getAudioTempFile(context).delete();
        // Instantiate the recorder.
        mRecorder = new MediaRecorder();
        // Set recorder parameters.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires this order: audio source, output format, encoder and its
        // parameters, output file, then prepare.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Mono audio at 32768 bit/s and 16 kHz.
        mRecorder.setAudioEncodingBitRate(32768);
        mRecorder.setAudioSamplingRate(16000);
        mRecorder.setAudioChannels(1);
        mRecorder.setOutputFile(getAudioTempFile(context).getAbsolutePath());
        try {
            mRecorder.prepare();
        } catch (IOException | IllegalStateException e) {
            // A recorder that failed to prepare is released, so the next start prepares a new one.
            mRecorder.release();
            mRecorder = null;
            throw e;
        }
    }

    /**
     * Start recording, preparing the recorder first if needed.
     */
    public void start(Context context) throws IOException, IllegalStateException {
        // Lock: recorder must be started only one time BUT stopped after every record.
        if (!mRecordInProgress) {
            // A start without a prior prepare prepares on demand.
            if (mRecorder == null) {
                prepare(context);
            }
            mRecordInProgress = true;
            mRecorder.start();
        }
    }

    public void stop(Context context, @NonNull GaltalorVideoDevice camera) {
        // Lock: recorder must be started only one time BUT stopped after every record.
        if (mRecordInProgress) {
            // The flag is cleared first, so a repeated stop only releases the recorder.
            mRecordInProgress = false;
            try {
                // MediaRecorder.stop throws a RuntimeException when nothing valid was recorded.
                // That case is handled by deleting the file.
                mRecorder.stop();
                // Call API AFTER stop allows us to never wait for API answer (user doesn't see it).
                // Check file emptiness (parameters might invalidate format and invalidate the file)
                if (getAudioTempFile(context).length() > 0) {
                    CameraApi.ptt(camera.site_id, camera.getDeviceId(), getAudioTempFile(context), new ApiCallback<JSONObject>() {
                        @Override
                        void onResult(@Nullable JSONObject ret, @Nullable GaltalorError error) {
                            // TODO handle error ?
                            super.onResult(ret, error);
                        }
                    }
                    );
                }
            } catch (RuntimeException e) {
                // Cannot detect failure. Just delete file, we will not be able to recover it anyway without breaking it.
                //noinspection ResultOfMethodCallIgnored
                getAudioTempFile(context).delete();
            }
        }
        // Stop and release the recorder.
        if (mRecorder != null) {
            // The recorder is released on every stop, even one that was prepared but never
            // started. The next start prepares it again.
            mRecorder.release();
            mRecorder = null;
        }
    }


    /***********************
     * Recording file
     ***********************/

    private File getAudioTempFile(Context context) {
        return new File(context.getCacheDir(), TEMP_AUDIO_FILENAME);
    }
}
