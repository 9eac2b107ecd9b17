package de.renvivex.opcore.client.mixin;

import de.renvivex.opcore.client.MerchantScreenAccess;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_492;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Erlaubt, im Handels-Screen einen Handel per Index auszuwählen und die Scrollposition abzufragen. */
@Environment(EnvType.CLIENT)
@Mixin(class_492.class)
public abstract class MerchantScreenMixin implements MerchantScreenAccess {

    @Shadow private int field_19161;
    @Shadow private int field_19163;
    @Shadow protected abstract void method_2496();

    @Override
    public int opcore$scroll() { return this.field_19163; }

    @Override
    public void opcore$select(int trade) {
        int n = ((class_492) (Object) this).method_17577().method_17438().size();
        // With 10 trades, scrolling is capped at 3 (10 - 7), so trade 9 scrolls to 3. Seven or
        // fewer trades always give 0.
        this.field_19163 = Math.max(0, Math.min(trade, Math.max(0, n - 7))); // Liste so scrollen, dass der Eintrag sichtbar ist
        // The index itself is not clamped, so the caller must pass a valid trade index.
        this.field_19161 = trade;
        this.method_2496();
    }
}
