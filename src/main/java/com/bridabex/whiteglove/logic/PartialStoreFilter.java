/*
 * File name filter that picks partial store info JSON files belonging to one store key.
 */
package com.bridabex.whiteglove.logic;

import java.io.File;
import java.io.FilenameFilter;

class PartialStoreFilter implements FilenameFilter {
    final JsonCache store;
    final String storeKey;

    PartialStoreFilter(Store2 outer, JsonCache s, String key) {
        this.store = s;
        this.storeKey = key;
    }

    @Override
    public boolean accept(File file, String fileName) {
        // The current month key is removed first, so the store key is matched only against the
        // rest of the name, and the name must also end with partial_store_info.json.
        return fileName.replace(this.store.currentMonthKey(), "").contains(this.storeKey) && fileName.endsWith("partial_store_info.json");
    }
}
