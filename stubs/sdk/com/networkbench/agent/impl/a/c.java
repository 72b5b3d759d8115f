// Stand-in for part of the networkbench agent SDK (com.networkbench.agent.impl.a): the text of a
// crash, read by the SDK's own crash uploader d.java.
package com.networkbench.agent.impl.a;

public class c {
    private final Thread thread;
    private final Throwable throwable;

    public c(Thread thread, Throwable throwable) {
        this.thread = thread;
        this.throwable = throwable;
    }

    /**
     * The crash message: the throwable's class and message.
     */
    public String a() {
        return throwable.toString();
    }

    /**
     * The crash log: the thread's name, the throwable and its stack frames from index firstFrame on,
     * then the same for each cause.
     */
    public StringBuilder a(int firstFrame) {
        StringBuilder log = new StringBuilder("Thread: ").append(thread.getName()).append('\n');
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t != throwable) {
                log.append("Caused by: ");
            }
            log.append(t).append('\n');
            StackTraceElement[] frames = t.getStackTrace();
            for (int i = Math.max(firstFrame, 0); i < frames.length; i++) {
                log.append("\tat ").append(frames[i]).append('\n');
            }
        }
        return log;
    }
}
