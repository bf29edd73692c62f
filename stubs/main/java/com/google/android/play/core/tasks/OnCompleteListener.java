// Stand-in for Play Core's OnCompleteListener (Play review is not rebuilt here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
