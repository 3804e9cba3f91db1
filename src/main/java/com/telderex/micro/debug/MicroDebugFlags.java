/*
 * Mutable static switch, on by default.
 */
package com.telderex.micro.debug;

/** Debug switches of the SDK. */
public class MicroDebugFlags {
    public static boolean PRINT_LOG = true;
}
