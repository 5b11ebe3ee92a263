/*
 * Dialog click listener storing its UpdateManager; onClick has an empty body, so clicks do nothing
 * here.
 */
package com.selvilix.util;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final UpdateManager host;

    IgnoreClickListener(UpdateManager manager){
        host = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
