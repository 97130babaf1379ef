/*
 * Base RxJava observer that ignores subscription and completion, and handles errors by printing
 * the stack trace and showing a short network-failure toast. Both steps run only when a context
 * was given; the no-argument constructor leaves it null, so errors then pass silently.
 */
package com.melletec.newfirstreader.network.model;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SimpleRxObserver<T> implements Observer<T> {

    private Context context;

    protected SimpleRxObserver() {

    }

    protected SimpleRxObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        if (this.context != null) {
            e.printStackTrace();
            Toast.makeText(this.context, "网络开小差了，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
}
