// Stand-in for Play services tasks: called with a failed Task's exception.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
