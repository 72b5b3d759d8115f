// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.b): there is no
// network connection to send data over.
package com.networkbench.agent.impl.b;

public class o extends Exception {
    public o(String message) {
        super(message);
    }
}
