/*
 * Stand-in for the device's microphone on Robolectric (registered in robolectric.properties): a
 * MediaRecorder that, when it stops, writes what it recorded to its output file, AAC frames of
 * silence in ADTS for the time it ran.
 */
package standin;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@Implements(MediaRecorder.class)
public class Microphone extends ShadowMediaRecorder {

    private static final List<Integer> RATES = Arrays.asList(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000);
    /** A raw AAC-LC frame of silence for one channel. */
    private static final byte[] SILENCE = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};

    private long mStartedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        mStartedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 16000;
        // An AAC frame holds 1024 samples.
        long frames = (SystemClock.uptimeMillis() - mStartedAt) * rate / 1024 / 1000;
        int length = 7 + SILENCE.length;
        byte[] header = {(byte) 0xFF, (byte) 0xF1, (byte) (0x40 | RATES.indexOf(rate) << 2 | getAudioChannels() >> 2),
                (byte) ((getAudioChannels() & 3) << 6 | length >> 11), (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC};
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            for (long i = 0; i < frames; i++) {
                out.write(header);
                out.write(SILENCE);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
