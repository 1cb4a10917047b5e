/*
 * Callback for DeviceSyncManager.checkPin: a parsed device list, or null on failure.
 */
package app.callback;

import app.model.DeviceInfo;

import java.util.List;

public interface DeviceListCallback {
    void onResult(List<DeviceInfo> deviceList);
}
