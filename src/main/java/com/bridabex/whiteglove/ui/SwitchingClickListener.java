/*
 * Routes a click to one of six static changeRole handlers, passing it the owner cast to changeRole
 * and the clicked view.
 */
package com.bridabex.whiteglove.ui;

import android.view.View;

// dispatches to one of the owner's click handlers, chosen by kind
public final class SwitchingClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. The values 0 to 5 map, in order, to the first through sixth item
     * handler.
     */
    public final int kind;
    /**
     * Must be a changeRole instance, or the cast makes the click fail with ClassCastException.
     */
    public final Object owner;

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0: {
                changeRole.onFirstItemClick((changeRole) owner, it);
                return;
            }
            case 1: {
                changeRole.onSecondItemClick((changeRole) owner, it);
                return;
            }
            case 2: {
                changeRole.onThirdItemClick((changeRole) owner, it);
                return;
            }
            case 3: {
                changeRole.onFourthItemClick((changeRole) owner, it);
                return;
            }
            case 4: {
                changeRole.onFifthItemClick((changeRole) owner, it);
                return;
            }
            case 5: {
                changeRole.onSixthItemClick((changeRole) owner, it);
                return;
            }
            default: {
                // Any kind outside 0 to 5 ends here, and throwing null raises a
                // NullPointerException.
                throw null;
            }
        }
    }

    public SwitchingClickListener(int i, Object owner) {
        this.kind = i;
        this.owner = owner;
    }
}
