package de.renvivex.opcore.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Accessor for the merchant screen's scroll offset and trade selection. */
@Environment(EnvType.CLIENT)
public interface MerchantScreenAccess {
    /**
     * The opcore$ prefix keeps these names apart from the screen's own members.
     */
    int opcore$scroll();
    void opcore$select(int index);
}
