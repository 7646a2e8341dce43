/*
 * Queues the Runnable on the View's message queue with plain post, so it is not tied to an
 * animation frame.
 */
package com.example.jczxjb.ScaleView;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    static public void postOnAnimation(View view, Runnable r) {
        view.post(r);
    }

}
