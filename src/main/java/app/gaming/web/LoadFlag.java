/*
 * Flag that ResultRequest sets once its response arrives; volatile so other threads see the
 * change.
 */
package app.gaming.web;

/**
 * 加载完成标记
 */
public class LoadFlag {
    public volatile boolean loaded = false;
}
