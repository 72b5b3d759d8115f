// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.e): text checks.
package com.networkbench.agent.impl.e;

public class o {
    /**
     * True when text is null or empty.
     */
    public static boolean o(String text) {
        return text == null || text.length() == 0;
    }
}
