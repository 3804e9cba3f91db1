package com.netease.cg.hevc;

/* Stand-in for the HEVC super-resolution SDK (com.netease.cg.hevc) that no registry serves: called members only. */
public final class Util {
    public interface Logger {
    }

    private static Logger logger;

    public static void setLogImpl(Logger impl) {
        logger = impl;
    }

    public static void logD(String msg) {
    }
}
