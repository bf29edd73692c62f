// Stand-in for Play Core's Task (Play review is a Google service, not rebuilt here): a task that is
// complete when made; each listener runs later, on the main thread, as Play Core runs them.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final boolean mSuccessful;
    private final ResultT mResult;

    public Task(boolean successful, ResultT result) {
        mSuccessful = successful;
        mResult = result;
    }

    public boolean isSuccessful() { return mSuccessful; }

    public ResultT getResult() {
        if (!mSuccessful) throw new IllegalStateException("the task failed");
        return mResult;
    }

    public Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
