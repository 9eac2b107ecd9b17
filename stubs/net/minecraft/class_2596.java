// Stand-in for Minecraft's class_2596 (Packet): what the client sends to the server.
package net.minecraft;

public interface class_2596 {
}
