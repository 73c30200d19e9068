// Stand-in for Google Play services' OnCompleteListener (see Task: the Firebase services are not rebuilt here).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {

    void onComplete(@NonNull Task<TResult> task);
}
