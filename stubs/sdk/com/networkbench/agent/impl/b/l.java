// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.b): sending data
// to the collector failed on the way.
package com.networkbench.agent.impl.b;

public class l extends Exception {
    public l(String message, Throwable cause) {
        super(message, cause);
    }
}
