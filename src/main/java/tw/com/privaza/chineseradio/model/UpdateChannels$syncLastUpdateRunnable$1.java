package tw.com.privaza.chineseradio.model;

import com.google.gson.reflect.TypeToken;

import tw.com.privaza.chineseradio.controller.CheckLast;

/**
 * Gson type token for CheckLast. The empty subclass is what records the type argument.
 */
class UpdateChannels$syncLastUpdateRunnable$1 extends TypeToken<CheckLast> {
    public UpdateChannels$syncLastUpdateRunnable$1() {

    }
}
