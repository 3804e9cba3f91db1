/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.api;

/** Server addresses the SDK connects to. */
public class AddressConfig {
}
