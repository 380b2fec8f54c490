/*
 * Base fragment that requests one group of runtime permissions at a time and sends the outcome to
 * a callback filed under the group's request code. requestPermission stores the permission type
 * and callback in pendingCallbacks under that code. It then proceeds at once if every permission
 * is already held, or asks the system otherwise. When the answer arrives,
 * onRequestPermissionsResult looks the entry up again by code. Every path that proceeds casts the
 * callback to InspectionsFragmentCallback and calls switchTabsAfterPermissionsGranted on its
 * fragment, so callers must pass that type.
 */
package com.bridabex.whiteglove.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bridabex.whiteglove.bl.calendar.PermissionType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PermissionRequestFragment extends Fragment {
    private HashMap cachedValues;
    /**
     * Entries are keyed by request code, and a new request with the same code replaces the earlier
     * one. Here an entry is removed only when all results are denied and no rationale is advised.
     */
    private final Map<Integer, Pair<PermissionType, PermissionCallback>> pendingCallbacks = new HashMap<>();

    public PermissionRequestFragment() {
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect later result
     * lookups.
     */
    public static final Map getPendingCallbacks(PermissionRequestFragment fragment) {
        return fragment.pendingCallbacks;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request code with no pending entry is ignored.
        Pair<PermissionType, PermissionCallback> pending = this.pendingCallbacks.get(requestCode);
        if (pending != null) {
            PermissionType permission = pending.component1();
            PermissionCallback callback = pending.component2();

            // true for every result that was not granted
            List<Boolean> deniedResults = new ArrayList<>(grantResults.length);
            for (int result : grantResults) {
                // Any value other than PERMISSION_GRANTED (0) counts as denied.
                deniedResults.add(result != 0);
            }
            Iterator<Boolean> deniedIterator = deniedResults.iterator();
            if (!deniedIterator.hasNext()) {
                // An empty result means the request was cancelled; nothing to report.
                return;
            }
            // The flags are combined with AND, so allDenied is true only if every result was
            // denied. For example, grantResults {-1, 0} gives {true, false}, so allDenied is
            // false. The switch is then skipped, the fragment switches tabs and the entry stays in
            // the map.
            boolean allDenied = deniedIterator.next();
            while (deniedIterator.hasNext()) {
                boolean denied = deniedIterator.next();
                allDenied = allDenied && denied;
            }

            if (allDenied) {
                List<Boolean> rationaleResults = new ArrayList<>(permissions.length);
                for (String name : permissions) {
                    rationaleResults.add(shouldShowRequestPermissionRationale(name));
                }
                Iterator<Boolean> rationaleIterator = rationaleResults.iterator();
                // This is reached when grantResults is non-empty but permissions is empty, and it
                // throws rather than returning.
                if (!rationaleIterator.hasNext()) {
                    throw new UnsupportedOperationException("Empty collection can't be reduced.");
                }
                // This is also an AND, so the dialog is offered only when the system advises a
                // rationale for every permission in the group.
                boolean shouldShowRationale = rationaleIterator.next();
                while (rationaleIterator.hasNext()) {
                    boolean showRationale = rationaleIterator.next();
                    shouldShowRationale = shouldShowRationale && showRationale;
                }

                permission.isRequired();
                // Only the two storage types are handled on denial. Any other type that gets here
                // throws NoWhenBranchMatchedException.
                switch (permission) {
                    case EXTERNAL_STORAGE_BACKUP_SIGNATURE:
                    case EXTERNAL_STORAGE_SHARE_IMAGE: {
                        if (shouldShowRationale) {
                            Context context = getContext();
                            // With no context, no dialog is shown, but the entry is still kept and
                            // the method returns.
                            if (context != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(permission.getTitle());
                                String message;
                                switch (permission) {
                                    case EXTERNAL_STORAGE_BACKUP_SIGNATURE:
                                        message = "White Glove needs access to your external storage in order to back up your signatures.";
                                        break;
                                    case EXTERNAL_STORAGE_SHARE_IMAGE:
                                        message = "White Glove needs access to your external storage in order to modify images.";
                                        break;
                                    default:
                                        throw new NoWhenBranchMatchedException();
                                }
                                // Both listeners get the original results, names and request code.
                                // Because the dialog is not cancelable, the user must pick one of
                                // the two buttons.
                                builder.setMessage(message).setCancelable(false)
                                        .setPositiveButton("Try Again",
                                                new SelectionDialogListener(permission, callback, this, grantResults, permissions, requestCode))
                                        .setNegativeButton("Ignore",
                                                new RemoveItemDialogListener(permission, callback, this, grantResults, permissions, requestCode))
                                        .show();
                            }
                            return;
                        }
                        // When no rationale is advised, the entry is dropped and the fragment
                        // still switches tabs, just as it does on the grant path.
                        pendingCallbacks.remove(requestCode);
                        ((InspectionsFragmentCallback) callback).fragment.switchTabsAfterPermissionsGranted();
                        return;
                    }
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }

            ((InspectionsFragmentCallback) callback).fragment.switchTabsAfterPermissionsGranted();
        }
    }

    public final void requestPermission(PermissionType permission, PermissionCallback callback) {
        Context context = this.getContext();
        // With no context, nothing is stored and no request is made.
        if (context != null) {
            // The entry is stored before the check, so it stays in the map even when nothing is
            // missing and no system request follows.
            this.pendingCallbacks.put(permission.getCode(), new Pair<>(permission, callback));
            int missingCount = 0;
            for (String name : permission.getPermissions()) {
                // A held permission returns PERMISSION_GRANTED (0), so only missing ones are
                // counted. For example, two names with one held gives missingCount 1, which leads
                // to a system request.
                if (ContextCompat.checkSelfPermission(context, name) != 0) {
                    ++missingCount;
                }
            }

            if (missingCount == 0) {
                ((InspectionsFragmentCallback) callback).fragment.switchTabsAfterPermissionsGranted();
            } else {
                // The type's code is also the request code that onRequestPermissionsResult later
                // uses to find the entry.
                this.requestPermissions(permission.getPermissions(), permission.getCode());
            }
        }
    }

    public void clearCachedValues() {
        HashMap values = this.cachedValues;
        if (values != null) {
            values.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedValues();
    }

    /**
     * Marker type with no methods. Result handling casts the passed instance to
     * InspectionsFragmentCallback.
     */
    public interface PermissionCallback {}
}
