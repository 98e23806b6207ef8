/** Stand-in for the Play Core library's OnCompleteListener: told when a Task completes. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
