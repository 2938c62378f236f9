package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for TalkingData's analytics SDK, which no registry serves: it records and sends
 * nothing.
 */
public class TCAgent {
    public static void init(Context context) {
    }
}
