// Stand-in for the Player Remains mod's remains entity: set up for a dead player, it records its owner and takes the owner's place.
package com.fenvitra.playerremains.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

public class RemainsEntity extends class_1297 {
    private UUID owner;

    public RemainsEntity(class_1937 world) { super(world, UUID.randomUUID()); }

    public void initialize(class_1657 owner, List<?> items) {
        this.owner = owner.method_5667();
        setPos(owner.method_23317(), owner.method_23318(), owner.method_23321());
    }

    public UUID ownerUuid() { return owner; }
}
