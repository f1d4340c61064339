/* Stand-in for the Baidu location SDK (com.baidu.location): BDLocationListener. */
package com.baidu.location;

/**
 * Receives the result of LocationClient.start() on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
