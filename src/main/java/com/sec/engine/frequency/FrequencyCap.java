/*
 * Fills the base cap's mask, type id and record key; shorter constructors default the key to "a",
 * then the mask to 0x08.
 */
package com.sec.engine.frequency;

public class FrequencyCap extends FrequencyCapBase {
    public FrequencyCap(int maskBit, int typeId, String cap) {
        mask = maskBit;
        type = typeId;
        key = cap;
    }

    public FrequencyCap(int maskBit, int typeId) {
        this(maskBit, typeId, "a");
    }

    public FrequencyCap(int typeId) {
        this(0x08, typeId);
    }
}
