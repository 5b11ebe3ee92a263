/*
 * Reacts to the device popup closing. If no device was tapped, it shows a toast and finishes
 * MainActivity; otherwise it resets deviceChosen so the next popup starts unchosen.
 */
package com.selvilix.ledongymnasium;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final MainActivity activity;

    PopupDismissListener(MainActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onDismiss() {
        if(!activity.deviceChosen) {
            activity.showToast("没有选择连接蓝牙，将退出当前页面");
            activity.finish();
        } else {
            activity.deviceChosen=false;
        }
    }
}
