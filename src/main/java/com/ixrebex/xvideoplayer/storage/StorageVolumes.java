/*
 * Lists the device's storage volumes by calling StorageManager's getVolumeList and each volume's
 * getters through reflection, copying the values into VolumeInfo objects. It also tests whether a
 * given path lies on a non-primary volume that is not removed. Both find methods end in
 * getVolumes, so each lookup queries the system afresh. Reflective failures are printed and
 * swallowed: a failing volume is skipped, and a failing getVolumeList yields an empty list.
 */
package com.ixrebex.xvideoplayer.storage;

import android.content.Context;
import android.os.storage.StorageManager;

import logging.android.util.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class StorageVolumes {
    /**
     * Uses the absolute path so that a relative File can still contain a volume's mount path.
     */
    public static boolean findVolumeForFile(Context context, File filePath, String[] matchedVolume) {
        return findVolumeForPath(context, filePath.getAbsolutePath(), matchedVolume);
    }

    /**
     * matchedVolume is an out array. When a match is found and the array is non-empty, it receives
     * the uuid, description and path at indexes 0, 1 and 2, so it needs at least three slots.
     */
    public static boolean findVolumeForPath(Context context, String filePath, String[] matchedVolume) {
        boolean find = false;
        ArrayList<VolumeInfo> volumes = StorageVolumes.getVolumes(context);
        // With one volume or none, the method returns false without inspecting any volume.
        if (volumes.size() > 1) {
            for (int i = 0; i < volumes.size(); i++) {
                VolumeInfo v = volumes.get(i);
                // Skips the primary volume and any volume whose state reads "removed" in any
                // letter case.
                if (!v.isPrimary() && !v.getState().equalsIgnoreCase("removed")) {
                    String uid = v.getUuid();
                    String path = v.getPath();
                    // Matches by substring, so the path only has to contain either the uuid or the
                    // mount path, e.g. uuid 1234-ABCD matches "/storage/1234-ABCD/Movies/a.mp4".
                    // Volumes with a null uuid never match, even when the path fits.
                    if (uid != null && (filePath.contains(uid) || filePath.contains(path))) {
                        //依次填入uuid、描述和路径
                        if (matchedVolume.length > 0) {
                            matchedVolume[0] = uid;
                            matchedVolume[1] = v.getDescription();
                            matchedVolume[2] = path;
                        }
                        find = true;
                        // Stops at the first matching volume, so the earlier entry in the list
                        // wins.
                        break;
                    }
                }
            }
        }
        return find;
    }


    public static ArrayList<VolumeInfo> getVolumes(Context context) {
        ArrayList<VolumeInfo> volumeInfos = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            //getVolumeList为隐藏API，通过反射调用
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumes = (Object[]) getVolumeList.invoke(storageManager);
            if (null != volumes) {
                for (int i = 0; i < volumes.length; i++) {
                    // The per-volume try means one volume's reflective failure drops only that
                    // volume while the rest are still listed.
                    try {
                        VolumeInfo volumeInfo = new VolumeInfo();
                        Object volume = volumes[i];
                        volumeInfo.setPath((String) volume.getClass().getMethod("getPath").invoke(volume));
                        volumeInfo.setRemovable((boolean) volume.getClass().getMethod("isRemovable").invoke(volume));
                        volumeInfo.setPrimary((boolean) volume.getClass().getMethod("isPrimary").invoke(volume));
                        volumeInfo.setState((String) volume.getClass().getMethod("getState").invoke(volume));
                        volumeInfo.setUuid((String) volume.getClass().getMethod("getUuid").invoke(volume));
                        // getDescription takes a Context, so the caller's context is passed
                        // through to produce the label.
                        volumeInfo.setDescription((String) volume.getClass().getMethod("getDescription", Context.class)
                                .invoke(volume, context));

                        volumeInfos.add(volumeInfo);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            } else {
                // A null array is only logged, and the empty list is still returned.
                Logger.log("null-------------------------------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumeInfos;
    }


    /**
     * Holds one volume's properties as copied in getVolumes. The fields are protected, so code in
     * this package and subclasses can also set them directly.
     */
    public static class VolumeInfo {
        protected String description;
        protected String uuid;
        protected String path;
        protected boolean removable;
        protected boolean primary;
        protected String state;

        public String getPath() {
            return this.path;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isRemovable() {
            return this.removable;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public boolean isPrimary() {
            return this.primary;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        public String getState() {
            return this.state;
        }

        public void setState(String state) {
            this.state = state;
        }

        @Override
        public String toString() {
            // Ends with a newline so that concatenated volumes print one per line.
            return "【Volume:" + this.getPath() + " State:" + this.getState() + " isPrimary:" + this.isPrimary() + " isRemovable:" + this.isRemovable() + " getDescription:" + this.getDescription() + " getUuid:" + this.getUuid() + "】" + "\n";
        }

        /**
         * Joins description and uuid, e.g. "SD card(1234-ABCD)"; a null part prints as "null".
         */
        public String getDisplayName() {
            return getDescription() + "(" + getUuid() + ")";
        }

    }
}
