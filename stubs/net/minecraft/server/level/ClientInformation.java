// Stand-in for Minecraft 1.21.1's ClientInformation: a client's settings, which the stand-in does not use.
package net.minecraft.server.level;

public record ClientInformation(String language) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us");
    }
}
