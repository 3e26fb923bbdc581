package com.elvotec.os.hardware.ashmem;

import com.elvotec.lib.hardware.HUDAshmemNative;

/**
 * Static pass-through to HUDAshmemNative. Each method forwards its arguments unchanged and returns
 * the native result as is, so any checking of handles, lengths or data arrays happens only in the
 * native layer.
 */
public class HUDAshmem {
  private final static String TAG = "HUDAshmem";

  /**
   * allocate an Ashmem region and provides the handle to the region
   *
   * @param length is the requested size of Ashmem region
   * @return handle to the Ashmem region, as returned by the native layer
   *
   */
  public static int allocate(int length) {
    return HUDAshmemNative.allocate(length);
  }

  /**
   * write to an Ashmem region
   *
   * @param handle is the handle to the Ashmem region
   * @param data is the data to write to the Ashmem region
   * @param length is the number of bytes to write
   * @return the result of the native write
   *
   */
  public static int write(int handle, byte[] data, int length) {
    return HUDAshmemNative.write(handle, data, length);
  }

  /**
   * read from an Ashmem region
   *
   * @param handle is the handle to the Ashmem region
   * @param length is the number of bytes to read
   * @return byte array contents of the data read from the Ashmem region
   */
  public static byte[] read(int handle, int length) {
    return HUDAshmemNative.read(handle, length);
  }

  /**
   * free the allocated Ashmem region
   *
   * @param handle to the Ashmem region
   * @return the result of the native free
   *
   */
  public static int free(int handle) {
    return HUDAshmemNative.free(handle);
  }
}
