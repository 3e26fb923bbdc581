package com.elvotec.lib.hardware;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Stand-in for the device's native shared-memory library, which is not rebuilt here. Each region
 * is a byte array kept in this process, found by its handle.
 */
public class HUDAshmemNative {
    private static final HashMap<Integer, byte[]> sRegions = new HashMap<Integer, byte[]>();
    private static int sNextHandle = 1;

    /** @return a new positive handle, or -1 when length is below 1 */
    public static synchronized int allocate(int length) {
        if (length < 1) {
            return -1;
        }
        sRegions.put(sNextHandle, new byte[length]);
        return sNextHandle++;
    }

    /** @return length, or -1 for an unknown handle or a length past the region or the data */
    public static synchronized int write(int handle, byte[] data, int length) {
        byte[] region = sRegions.get(handle);
        if (region == null || data == null || length < 0 || length > region.length || length > data.length) {
            return -1;
        }
        System.arraycopy(data, 0, region, 0, length);
        return length;
    }

    /** @return a copy of the region's first length bytes, or null on the same faults as write */
    public static synchronized byte[] read(int handle, int length) {
        byte[] region = sRegions.get(handle);
        if (region == null || length < 0 || length > region.length) {
            return null;
        }
        return Arrays.copyOf(region, length);
    }

    /** @return 0, or -1 for an unknown handle */
    public static synchronized int free(int handle) {
        return sRegions.remove(handle) == null ? -1 : 0;
    }
}
