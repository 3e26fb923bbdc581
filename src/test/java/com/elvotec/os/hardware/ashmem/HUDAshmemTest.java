/*
 * Allocates an 8-byte region, writes 5 bytes, reads the first 3 back, and checks that a freed
 * handle is unknown to free and read.
 */
package com.elvotec.os.hardware.ashmem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HUDAshmemTest {
    @Test
    public void writesReadsBackAndFreesARegion() {
        int handle = HUDAshmem.allocate(8);
        assertTrue(handle > 0);
        // write returns the number of bytes written, and read returns only the requested prefix,
        // here "hel".
        assertEquals(5, HUDAshmem.write(handle, "hello".getBytes(), 5));
        assertArrayEquals("hel".getBytes(), HUDAshmem.read(handle, 3));
        // free returns 0 for a live handle and -1 for an unknown one. After freeing, read gives
        // null.
        assertEquals(0, HUDAshmem.free(handle));

        // The region is gone: its handle is now unknown.
        assertEquals(-1, HUDAshmem.free(handle));
        assertNull(HUDAshmem.read(handle, 3));
    }
}
