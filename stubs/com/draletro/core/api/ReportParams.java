/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.api;

/** Extra fields the SDK adds to its reports. */
public class ReportParams {
}
