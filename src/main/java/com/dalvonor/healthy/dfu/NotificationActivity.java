/*
 * Closes itself as soon as it is created, so starting it shows no screen of its own.
 */
package com.dalvonor.healthy.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTaskRoot();
        finish();
    }
}
