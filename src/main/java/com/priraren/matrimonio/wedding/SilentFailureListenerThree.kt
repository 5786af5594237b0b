/*
 * Stateless OnFailureListener object whose failure callback ignores the exception and does
 * nothing.
 */
package com.priraren.matrimonio.wedding

import com.google.android.gms.tasks.OnFailureListener

internal object SilentFailureListenerThree : OnFailureListener {
    override fun onFailure(exception: Exception) {
        // Silent failure
    }
}
