package config;

public final class ProtocolInfo {
    /** The version of the UDP protocol that this server speaks. */
    public static int version = 1;
}
