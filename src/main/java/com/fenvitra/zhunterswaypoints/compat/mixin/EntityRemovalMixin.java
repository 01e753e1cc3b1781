/*
 * Hooks the start of every entity removal. For one removal reason, and only on the server side, it
 * hands the entity to PlayerRemainsWaypointsCompat.onEntityDiscarded, which filters for remains
 * entities itself.
 */
package com.fenvitra.zhunterswaypoints.compat.mixin;

import com.fenvitra.zhunterswaypoints.compat.PlayerRemainsWaypointsCompat;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class EntityRemovalMixin {
    @Inject(
        method = "remove",
        at = @At("HEAD")
    )
    private void zhunters$onRemove(class_1297.class_5529 reason, CallbackInfo callbackInfo) {
        // Every other removal reason returns here with no packet at all.
        if (reason == class_1297.class_5529.field_26999) {
            class_1297 entity = (class_1297)(Object)this;
            if (!entity.method_37908().method_8608()) {
                PlayerRemainsWaypointsCompat.onEntityDiscarded(entity);
            }
        }
    }
}
