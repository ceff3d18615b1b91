package tw.com.privaza.chineseradio.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tw.com.privaza.chineseradio.controller.FavoriteChannel;

/**
 * Gson type token. The subclass keeps ArrayList<FavoriteChannel> available at runtime despite
 * erasure.
 */
class UpdateChannels$updateFavoriteChannelRunnable$1 extends TypeToken<ArrayList<FavoriteChannel>> {

    UpdateChannels$updateFavoriteChannelRunnable$1() {
    }
}
