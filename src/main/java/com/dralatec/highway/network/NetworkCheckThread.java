/*
 * Runs the blocking reachability check on its own thread and posts a connected or disconnected
 * event on the shared bus. A new thread is started for each connectivity broadcast that needs a
 * probe, so several checks can run at once.
 */
package com.dralatec.highway.network;

import com.dralatec.BusProvider;
import com.dralatec.highway.events.HighwayNetworkConnectedEvent;
import com.dralatec.highway.events.HighwayNetworkDisconnectedEvent;

class NetworkCheckThread extends Thread
{
    final NetworkStateReceiver receiver;

    NetworkCheckThread(NetworkStateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (NetworkStateReceiver.isNetworkAvailable()) {
            BusProvider.getInstance().post(new HighwayNetworkConnectedEvent());
        } else {
            BusProvider.getInstance().post(new HighwayNetworkDisconnectedEvent());
        }
    }
}
