package net.minecraft;

/** Stand-in for Minecraft's registry lookup (not the real game). */
public interface class_7225 {

    /** The registry lookup provider that saved data is encoded with. */
    interface class_7874 {}
}
