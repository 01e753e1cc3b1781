/*
 * Runs after a remains entity's initialize method finishes and reports the entity with its owner
 * to PlayerRemainsWaypointsCompat.onRemainsCreated. @Pseudo lets the mixin name its target class
 * by string even though that class may be absent at runtime.
 */
package com.fenvitra.zhunterswaypoints.compat.mixin;

import com.fenvitra.zhunterswaypoints.compat.PlayerRemainsWaypointsCompat;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.fenvitra.playerremains.entity.RemainsEntity")
public abstract class PlayerRemainsEntityMixin {
    @Inject(
        method = "initialize(Lnet/minecraft/entity/player/PlayerEntity;Ljava/util/List;)V",
        at = @At("TAIL")
    )
    private void zhunters$afterInitialize(class_1657 owner, List<?> items, CallbackInfo callbackInfo) {
        // Only server-side players trigger a packet; any other owner is ignored.
        if (owner instanceof class_3222 serverOwner) {
            PlayerRemainsWaypointsCompat.onRemainsCreated(serverOwner, (class_1297)(Object)this);
        }
    }
}
