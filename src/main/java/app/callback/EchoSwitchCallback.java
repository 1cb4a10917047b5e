/*
 * Single-method callback through which a sync request reports its numeric outcome and a text once
 * it has finished.
 */
package app.callback;

public interface EchoSwitchCallback {

    /**
     * resCode is the server's status_code, or -1 with the exception text on failure.
     */
    public void onResult(int resCode, String description);
}
