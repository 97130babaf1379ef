/*
 * Callbacks for a task's start (with an endless flag), its success and its failure.
 */
package com.melletec.newfirstreader.utils;

public interface OnCompleteListener {
    void onStart(boolean mIsEndless);

    void onComplete();

    void onError();
}
