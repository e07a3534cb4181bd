package com.dalvonor.healthy;

public final class Manifest {
    public static final class permission {
        /**
         * Allows reading the system log files.
         */
        public static final java.lang.String READ_LOGS="android.permission.READ_LOGS";

        /**
         * Allows applications to mount and unmount file systems for removable storage.
         */
        public static final java.lang.String MOUNT_UNMOUNT_FILESYSTEMS="android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    }
}
