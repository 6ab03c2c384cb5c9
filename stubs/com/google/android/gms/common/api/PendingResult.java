/*
 * Stand-in for Google Play services' PendingResult. The stand-in's results are ready at once, so
 * setResultCallback delivers straight away.
 */
package com.google.android.gms.common.api;

public final class PendingResult {
    private final Result result;

    public PendingResult(Result result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback callback) {
        callback.onResult(result);
    }
}
