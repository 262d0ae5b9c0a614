/*
 * Ignores the intent's contents and makes a single ShowNotification call with a fixed reminder
 * text and the flags false and true.
 */
package com.weltetia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Shows a reminder notification after boot
public class SFBootReceiver extends BroadcastReceiver
{
    public SFBootReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        SFWelteTiaActivity.ShowNotification(context, "Dont forget to play the bait", false, true);
    }
}
