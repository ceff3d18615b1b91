package config;

/** device.DeviceCheck under the name the service's handler (l_2) imports. */
public final class DeviceCheck extends device.DeviceCheck {

    private DeviceCheck() {
    }
}
