package net.grandcentrix.tray.core;

import java.util.Date;

/**
 * Stand-in for Tray's TrayItem: one stored preference row (module, key, migrated key, value,
 * created and updated dates), as StreamHelper's Tray reader builds it.
 */
public final class TrayItem {

    public final String module;
    public final String key;
    public final String migrationKey;
    public final String value;
    public final Date created;
    public final Date updated;

    public TrayItem(String module, String key, String migrationKey, String value, Date created, Date updated) {
        this.module = module;
        this.key = key;
        this.migrationKey = migrationKey;
        this.value = value;
        this.created = created;
        this.updated = updated;
    }
}
