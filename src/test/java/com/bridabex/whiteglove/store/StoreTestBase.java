/*
 * Shared helpers for store tests. clickTab clicks a view found by id in the Eval fragment's root
 * view and then calls waitForTasks before returning. row renders one list row through the list's
 * own adapter, with no recycled view.
 */
package com.bridabex.whiteglove.store;

import android.view.View;
import android.widget.ListView;

import com.bridabex.whiteglove.eval.EvalTestBase;

/**
 * Ann (fcId 101) signed in; a restaurant is opened as the app opens it: it becomes the current store
 * and the home screen starts on its Eval row (pos 1), whose tabs are the store profile's.
 */
public abstract class StoreTestBase extends EvalTestBase {

    void clickTab(int id) throws InterruptedException {
        eval.rootView.findViewById(id).performClick();
        waitForTasks();
    }

    /** A row of a list, as its adapter draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
