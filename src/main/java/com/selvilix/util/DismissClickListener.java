/*
 * Dialog click listener holding an UpdateManager reference; its onClick takes no action for any
 * button.
 */
package com.selvilix.util;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final UpdateManager host;

    DismissClickListener(UpdateManager manager){
        host = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
