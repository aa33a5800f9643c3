// Stand-in for ExoPlayer 2's C: only the constants the SDK and the other stand-ins use.
package com.google.android.exoplayer2;

public final class C {

    /**
     * Length of a stream whose size is not known, as returned by DataSource.open.
     */
    public static final int LENGTH_UNSET = -1;

    /**
     * Returned by DataSource.read at the end of the data.
     */
    public static final int RESULT_END_OF_INPUT = -1;

    /**
     * A duration that is not known.
     */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
