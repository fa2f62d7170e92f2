/*
 * Throttles one request by remembering its state and the time of the last change: call canSend
 * first, setSending when the request goes out, and setReceived with the outcome. How long canSend
 * waits depends on the state: never before a first send, the in-progress timeout while waiting,
 * the refresh timeout after success, and the fail timeout after a failure.
 */
package com.sytevel.modules.wear.utils;

/**
 * Class to set logical delays in between requests, reducing the number of request trips and setting
 * timeout on requests in progress.
 */
public class RequestDelay {
    private long lastOpTime;
    /**
     * Starting in NOT_SEND makes the very first canSend return true.
     */
    private State state = State.NOT_SEND;
    private long requestInProgressTimeout;
    private long requestOnFailTimeout;
    private long requestRefreshTimeout;

    public enum State {
        NOT_SEND,
        SENDING,
        RECEIVED_OK,
        RECEIVED_FAIL
    }

    /**
     * Arguments are seconds stored as milliseconds: (10, 60) gives 10000 ms in progress and 60000
     * ms refresh. The fail timeout is fixed at 0.
     */
    public RequestDelay(long requestInProgressTimeoutSec, long requestRefreshTimeoutSec){
        this.requestInProgressTimeout = requestInProgressTimeoutSec * 1000;
        this.requestRefreshTimeout = requestRefreshTimeoutSec * 1000;
        this.requestOnFailTimeout = 0;
    }

    /** Check if it is possible to send another request */
    public boolean canSend() {
        boolean canSend = false;
        switch (state) {
            case NOT_SEND:
                canSend = true;
                break;
            case SENDING:
                long now = System.currentTimeMillis();
                // Lets an unanswered request be retried: sent at t with a 10000 ms timeout,
                // canSend turns true from t+10001 ms, because the test is strictly greater.
                if (now - lastOpTime > requestInProgressTimeout) {
                    canSend = true;
                }
                break;
            case RECEIVED_OK:
                now = System.currentTimeMillis();
                if (now - lastOpTime > requestRefreshTimeout) {
                    canSend = true;
                }
                break;
            case RECEIVED_FAIL:
                now = System.currentTimeMillis();
                // With the fail timeout at 0, a retry is allowed one millisecond after the failure
                // is recorded.
                if (now - lastOpTime > requestOnFailTimeout) {
                    canSend = true;
                }
                break;
        }

        return canSend;
    }

    public void setSending() {
        state = State.SENDING;
        lastOpTime = System.currentTimeMillis();
    }

    public void setReceived(boolean isOK){
        lastOpTime = System.currentTimeMillis();
        state = isOK ? State.RECEIVED_OK : State.RECEIVED_FAIL;
    }
}
