package config;

/** device.DeviceCheck, as the service's handler (MultiOwnerHandler) imports it. */
public final class DeviceCheck extends device.DeviceCheck {

    private DeviceCheck() {
    }
}
