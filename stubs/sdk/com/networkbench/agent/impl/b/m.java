// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.b): the collector
// answered with an error status.
package com.networkbench.agent.impl.b;

public class m extends Exception {
    public m(String message) {
        super(message);
    }
}
