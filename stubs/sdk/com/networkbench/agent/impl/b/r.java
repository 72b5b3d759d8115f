// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.b): the collector
// address (dsn) is not a usable http(s) URL.
package com.networkbench.agent.impl.b;

public class r extends Exception {
    public r(String message, Throwable cause) {
        super(message, cause);
    }
}
