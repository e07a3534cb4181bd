package com.dalvonor.healthy.hipermission;

/**
 * Outcome of HiPermission.checkMutiPermission. position is the permission's index in the list
 * given to HiPermission.permissions.
 */
public interface PermissionCallback {

    /**
     * The request ended without every permission granted.
     */
    void onClose();

    /**
     * Every listed permission is granted.
     */
    void onFinish();

    /**
     * The user refused this permission.
     */
    void onDeny(String permission, int position);

    /**
     * The user granted this permission.
     */
    void onGuarantee(String permission, int position);
}
