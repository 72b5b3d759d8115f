// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.c): hands out the
// agent's one log.
package com.networkbench.agent.impl.c;

public class d {
    private static final c LOG = new c();

    public static c a() {
        return LOG;
    }
}
