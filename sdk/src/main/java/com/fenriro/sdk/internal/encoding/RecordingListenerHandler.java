package com.fenriro.sdk.internal.encoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.fenriro.sdk.entity.RecordedVideoInfo;

/**
 * Hands the events of a recording to a listener on the looper this handler is made with.
 */
public class RecordingListenerHandler extends Handler {

    /**
     * Recording events.
     */
    public interface IRecordingListener {

        /**
         * @param started true when the recording starts, false when it is asked to stop.
         */
        void onRecordingStatusChange(boolean started);

        /**
         * The file is complete; its length is in milliseconds.
         */
        void onRecordingCompleted(@NonNull RecordedVideoInfo videoInfo);
    }

    private static final int MSG_STATUS_CHANGE = 0;
    private static final int MSG_COMPLETED = 1;

    private final IRecordingListener mListener;

    public RecordingListenerHandler(@NonNull Looper looper, @NonNull IRecordingListener listener) {
        super(looper);
        mListener = listener;
    }

    public void sendRecordingStatusChange(boolean started) {
        sendMessage(obtainMessage(MSG_STATUS_CHANGE, started ? 1 : 0, 0));
    }

    public void sendRecordingCompleted(@NonNull RecordedVideoInfo videoInfo) {
        sendMessage(obtainMessage(MSG_COMPLETED, videoInfo));
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_STATUS_CHANGE:
                mListener.onRecordingStatusChange(msg.arg1 != 0);
                break;
            case MSG_COMPLETED:
                mListener.onRecordingCompleted((RecordedVideoInfo) msg.obj);
                break;
            // Only the two message codes above are valid.
            default:
                throw new RuntimeException("unknown message " + msg.what);
        }
    }
}
