// Stand-in for Fabric API's PacketSender: passed to connection listeners; the mod sends nothing through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
