/*
 * Only add(T) and remove(int) are overridden, so only those two call the listener, and only after
 * the list has changed. Other ArrayList methods that add or remove items change the list without
 * any notice.
 */
package com.bridabex.whiteglove.ui.customcontrols;

import java.util.ArrayList;

/**
 * A list that tells its listener each time an item is added or removed, also through a
 * synchronized view wrapped around it (Collections.synchronizedList calls through to these).
 */
public class ObservableList<T> extends ArrayList<T> {

    /**
     * A single listener at a time; null means nobody is told.
     */
    public Listener listener;

    public interface Listener {
        void onItemAdded();
        void onItemRemoved();
    }

    @Override
    public boolean add(T item) {
        boolean added = super.add(item);
        if (listener != null)
            listener.onItemAdded();
        return added;
    }

    @Override
    public T remove(int index) {
        T item = super.remove(index);
        if (listener != null)
            listener.onItemRemoved();
        return item;
    }

    /**
     * Goes through remove(int), so removal by position always notifies.
     */
    public T removeItem(int index) {
        return remove(index);
    }
}
