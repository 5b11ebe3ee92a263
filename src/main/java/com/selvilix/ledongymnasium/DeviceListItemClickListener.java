/*
 * Handles a tap in the Bluetooth device list: it records that a device was chosen, closes the
 * popup, and asks BikeConnector to connect to the tapped row's name while a progress dialog shows.
 */
package com.selvilix.ledongymnasium;

import android.view.View;
import android.widget.AdapterView;

import com.lorvitix.ble.BikeConnector;
import com.selvilix.adapter.BluetoothDeviceAdapter;

class DeviceListItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    DeviceListItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView,
                            View view, int position, long id) {
        // Set before the dismiss, because PopupDismissListener reads this flag and finishes the
        // activity when it is false.
        activity.deviceChosen = true;
        if (activity.bluetoothWindow.isShowing()) {
            activity.bluetoothWindow.dismiss();
        }
        // The device name is taken from the row's ViewHolder tag, not from the adapter position.
        BluetoothDeviceAdapter.ViewHolder viewHolder = (BluetoothDeviceAdapter.ViewHolder) view.getTag();
        activity.showToast(viewHolder.getNameView().getText().toString());
        activity.progressDialog.setMessage("正在连接蓝牙设备");
        activity.progressDialog.show();
        BikeConnector.connectToName(viewHolder.getNameView().getText().toString());
        activity.deviceNames.clear();
    }
}
