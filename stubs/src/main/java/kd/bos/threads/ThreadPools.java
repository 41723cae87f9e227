// Stand-in of the host platform: runs a task once on its own thread.
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;

public class ThreadPools {

    private static final List<Thread> STARTED = new ArrayList<>();

    public static void executeOnce(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        synchronized (STARTED) {
            STARTED.add(thread);
        }
        thread.start();
    }

    /** Waits until the tasks started so far have ended (stand-in's own, for the example and the tests). */
    public static void awaitAll() {
        List<Thread> threads;
        synchronized (STARTED) {
            threads = new ArrayList<>(STARTED);
            STARTED.clear();
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
