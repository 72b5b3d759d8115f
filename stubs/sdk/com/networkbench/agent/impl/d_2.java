// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl): the agent's
// state. Nothing in this app starts the agent, so it has no context and no collector address
// (dsn); it knows only when it was first asked for.
package com.networkbench.agent.impl;

import android.content.Context;

public class d_2 {
    private static final d_2 AGENT = new d_2();

    private final long startTime = System.currentTimeMillis();

    public static d_2 c() {
        return AGENT;
    }

    /** The app context the agent was started with: null, as it is never started. */
    public Context p() {
        return null;
    }

    /** The collector address data is sent to: null, as the agent is never started. */
    public String q() {
        return null;
    }

    /** When the agent came up, in milliseconds since the epoch. */
    public long x() {
        return startTime;
    }
}
