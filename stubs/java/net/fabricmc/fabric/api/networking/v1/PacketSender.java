// Stand-in for Fabric API's PacketSender: the type of the handlers' sender argument, which the mod does not use.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
