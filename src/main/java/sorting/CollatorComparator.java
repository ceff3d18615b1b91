package sorting;

import java.text.Collator;
import java.util.Comparator;

import tw.com.privaza.chineseradio.controller.BaseChannel;

/**
 * Orders text with the device locale's collator: kind 7 compares two names, kind 6 two channels by
 * their names.
 */
public final class CollatorComparator implements Comparator<Object> {

    public final int kind;

    public CollatorComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        if (kind == 6) {
            return Collator.getInstance().compare(((BaseChannel) first).getChannelName(), ((BaseChannel) second).getChannelName());
        }
        return Collator.getInstance().compare((String) first, (String) second);
    }
}
