/*
 * Drives a ProcessButton through a task. onStart disables the button and forwards to the wrapped
 * listener; if no listener was given, it runs doMyTask to animate the progress itself. onComplete
 * and onError re-enable the button and forward. doMyTask shows 50 for an endless task; otherwise
 * it raises progress by 10 after each random delay of 0 to 999 ms until progress reaches 100.
 */
package com.melletec.newfirstreader.utils;

import android.os.Handler;

import com.dd.processbutton.ProcessButton;

import java.util.Random;

public class ProgressGenerator implements OnCompleteListener {

    private OnCompleteListener mListener;
    private int mProgress;
    private Random random = new Random();
    private ProcessButton button;

    public ProgressGenerator(ProcessButton button, OnCompleteListener listener) {
        mListener = listener;
        this.button = button;
    }

    private int generateDelay() {
        return random.nextInt(1000);
    }

    @Override
    public void onStart(boolean mIsEndless) {
        button.setEnabled(false);
        if (mListener != null)
            mListener.onStart(mIsEndless);
        else
            doMyTask(mIsEndless);
    }

    @Override
    public void onComplete() {
        button.setEnabled(true);
        if (mListener != null)
            mListener.onComplete();
    }

    @Override
    public void onError() {
        button.setEnabled(true);
        if (mListener != null)
            mListener.onError();
    }

    public void doMyTask(boolean mIsEndless) {
        if (mIsEndless) button.setProgress(50);
        else {
            mProgress = 0;
            // The Handler posts to the calling thread's Looper, so doMyTask must run on a thread
            // that has one, such as the UI thread. Ten ticks take progress through 10, 20 … 100,
            // then the runnable stops posting itself.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mProgress += 10;
                    button.setProgress(mProgress);
                    if (mProgress < 100) {
                        handler.postDelayed(this, generateDelay());
                    }
                }
            }, generateDelay());
        }
    }
}
