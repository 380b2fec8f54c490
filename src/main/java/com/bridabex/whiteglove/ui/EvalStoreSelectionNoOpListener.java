/*
 * Dialog click handler that does nothing; the activity given to its constructor is not kept.
 */
package com.bridabex.whiteglove.ui;

import android.content.DialogInterface;

class EvalStoreSelectionNoOpListener implements DialogInterface.OnClickListener {
    EvalStoreSelectionNoOpListener(final EvalStoreSelectionActivity activity) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
