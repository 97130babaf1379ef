/*
 * Unwraps Result responses from an RxJava stream. A code from 200 to 299 passes the results to the
 * subclass's onResponse. Any other code shows the response message as a long toast, then calls
 * doOnResultError, which does nothing unless overridden. Stream errors fall through to
 * SimpleRxObserver.
 */
package com.melletec.newfirstreader.network.model;

import android.content.Context;
import android.widget.Toast;

/**
 * APIError处理
 *
 */

public abstract class ApiResponseRxObserver<T> extends SimpleRxObserver<Result<T>> {
    private Context context;
    protected ApiResponseRxObserver(Context context) {
        super(context);
        this.context = context;
    }

    protected abstract void onResponse(T data);

    protected void doOnResultError() {

    }

    @Override
    public void onNext(Result<T> response) {
        // The range is half-open: 200 and 299 count as success, 300 does not.
        if (200 <= response.getCode() && response.getCode() < 300) {
            onResponse(response.getResults());
        } else {
            Toast.makeText(context, response.getMsg(), Toast.LENGTH_LONG).show();
            doOnResultError();
        }
    }
}
