/*
 * Stand-in for the Google Play services Tasks API (outside code, not rebuilt): only the members
 * the app calls, under their real names.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
