package com.dalvonor.healthy.hipermission;

/**
 * A runtime permission to ask for, with a name and an icon for it.
 */
public class PermissionItem {

    public String permission;

    public PermissionItem(String permission, String permissionName, int permissionIconRes) {
        this.permission = permission;
    }
}
