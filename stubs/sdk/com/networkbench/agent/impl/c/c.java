// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.c): the agent's
// log. The SDK's own crash uploader d.java only holds one; it writes nothing to it.
package com.networkbench.agent.impl.c;

public class c {
}
