package com.selvilix.util;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final UpdateManager host;

    IgnoreClickListener(UpdateManager advdownloadManager){
        host = advdownloadManager;
    }

    /**
     * The click takes no action of its own, and both arguments are ignored.
     */
    @Override
    public void onClick(DialogInterface arg0, int arg1) {

    }
}
