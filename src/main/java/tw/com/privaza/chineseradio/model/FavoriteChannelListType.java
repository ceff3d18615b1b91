/*
 * Gson TypeToken subclass that captures the generic type List<FavoriteChannel>, so Gson can handle
 * such a list with its element type intact.
 */
package tw.com.privaza.chineseradio.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tw.com.privaza.chineseradio.controller.FavoriteChannel;

class FavoriteChannelListType extends TypeToken<List<FavoriteChannel>> {
    public FavoriteChannelListType() {

    }
}
