// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.a): a handler of
// uncaught exceptions, implemented by the SDK's own crash uploader d.java.
package com.networkbench.agent.impl.a;

public interface b {
    void a(Thread thread, Throwable throwable, long timestamp);
}
