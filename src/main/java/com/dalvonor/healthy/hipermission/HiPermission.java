package com.dalvonor.healthy.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Asks for runtime permissions: HiPermission.create(activity).permissions(items)
 * .checkMutiPermission(callback). When all are granted already, onFinish is called at once.
 * Otherwise the system asks the user for the missing ones through the activity's
 * ActivityResultRegistry; then onGuarantee or onDeny is called for each of them, followed by
 * onFinish when all are granted, or onClose when not. Asking needs an androidx ComponentActivity
 * (e.g. an AppCompatActivity) as the context; with any other context onClose is called.
 */
public class HiPermission {

    private Context context;
    private List<PermissionItem> permissionItems = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> permissionItems) {
        this.permissionItems = permissionItems;
        return this;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < permissionItems.size(); i++) {
            String permission = permissionItems.get(i).permission;
            if (!checkPermission(context, permission)) {
                missing.add(permission);
                positions.add(i);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (!(context instanceof ComponentActivity)) {
            callback.onClose();
            return;
        }
        PermissionResult permissionResult = new PermissionResult(missing, positions, callback);
        permissionResult.launcher = ((ComponentActivity) context).getActivityResultRegistry().register(
                "HiPermission#" + UUID.randomUUID(),
                new ActivityResultContracts.RequestMultiplePermissions(), permissionResult);
        permissionResult.launcher.launch(missing.toArray(new String[0]));
    }

    /**
     * Reports the user's answers for the asked permissions, then forgets the request.
     */
    private class PermissionResult implements ActivityResultCallback<Map<String, Boolean>> {
        private final List<String> permissions;
        private final List<Integer> positions;
        private final PermissionCallback callback;
        private ActivityResultLauncher<String[]> launcher;

        PermissionResult(List<String> permissions, List<Integer> positions, PermissionCallback callback) {
            this.permissions = permissions;
            this.positions = positions;
            this.callback = callback;
        }

        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            launcher.unregister();
            boolean allGranted = true;
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i);
                // Checked again as well, because an interrupted request returns no answers.
                if (Boolean.TRUE.equals(result.get(permission)) || checkPermission(context, permission)) {
                    callback.onGuarantee(permission, positions.get(i));
                } else {
                    allGranted = false;
                    callback.onDeny(permission, positions.get(i));
                }
            }
            if (allGranted) {
                callback.onFinish();
            } else {
                callback.onClose();
            }
        }
    }
}
