/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.common.log.logger;

/** Receives the SDK log lines. */
public interface LogAdapter {
}
