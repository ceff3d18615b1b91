package u1;

/** device.DeviceCheck under the name the retry policy (RadioActionTask) imports. */
public final class DeviceCheck extends device.DeviceCheck {

    private DeviceCheck() {
    }
}
