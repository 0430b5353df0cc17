package com.norlafen.btlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlafen.btlib.protocal.ScaleFrame;
import com.norlafen.btlib.protocal.norlafenBroadcastFrame;

import org.junit.Test;

import java.util.Arrays;

/** How the app reads an advertisement: a weight shown in st, and data that is none. */
public class ScaleFrameTest {

    @Test
    public void aWeightShownInStReadsAsStAndPoundsAndOtherDataIsNoScale() {
        // 65.38 kg shown in st with one decimal (scaleProperty 25) as 143.5 lb.
        byte[] data = {0x00, 0x11, 0x01, 0x03, (byte) 0xE9, 0x00, 0x03, 0x19, (byte) 0x8A, 0x19, 0x05, (byte) 0x9B, 0x01, (byte) 0xF4};
        norlafenBroadcastFrame f = ScaleFrame.decodeAdvertisement("AA:BB:CC:DD:EE:01", data);
        assertEquals(65.38, f.weight, 1e-9);
        assertEquals("10:3.5", f.scaleWeight);
        // A device with no such manufacturer data, or too little of it, is not a scale.
        assertNull(ScaleFrame.decodeAdvertisement("m", null));
        assertNull(ScaleFrame.decodeAdvertisement("m", Arrays.copyOf(data, data.length - 1)));
    }
}
