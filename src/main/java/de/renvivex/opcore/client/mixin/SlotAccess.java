/*
 * An accessor interface that generates setters for a slot's two coordinate fields. @Mutable
 * removes their final modifier so the setters can write them after construction.
 */
package de.renvivex.opcore.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setzt die (finalen) Koordinaten eines Slots. */
@Environment(EnvType.CLIENT)
@Mixin(class_1735.class)
public interface SlotAccess {
    @Mutable @Accessor("field_7873") void opcore$setX(int x);
    @Mutable @Accessor("field_7872") void opcore$setY(int y);
}
