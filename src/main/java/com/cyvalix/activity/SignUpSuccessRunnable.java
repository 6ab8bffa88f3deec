/*
 * Shows a short sign-up success toast through the task's activity; SignUpTask posts it on a
 * response of 1, before saving the username and finishing.
 */
package com.cyvalix.activity;

import android.widget.Toast;

import com.cyvalix.R;

class SignUpSuccessRunnable implements Runnable {

        final SignUpTask task;

        SignUpSuccessRunnable(final SignUpTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            Toast.makeText(task.activity.getApplicationContext(),
                    task.activity.getString(R.string.sign_up_succcessful),
                    Toast.LENGTH_SHORT).show();
        }
    }
