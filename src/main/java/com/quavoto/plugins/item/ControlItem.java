package com.quavoto.plugins.item;

import com.quavoto.plugins.module.SProduct;
import com.quavoto.plugins.module.SType;

/**
 * One ad unit of the host: its type, the unit id and the product it belongs to.
 */
public class ControlItem {

    /**
     * There is no equals or hashCode, so Module's map matches items by identity.
     */
    public SType mType;

    public String mUnitParam;

    public SProduct mProduct;
}
