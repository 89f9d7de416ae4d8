package gd.shout.android.shoutapp;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A basic Executor implementation that may speed up processing of incoming tasks by running them in parallel.
 * Upon first initialisation, a pool with a core size of 64 and a maximum of 128 threads is created.
 */
public class GlobalThreadPool {

    /**
     * Lazy and unsynchronised: two threads calling this at the same time on first use could each
     * build a pool.
     */
    public static GlobalThreadPool getInstance() {
        if (instance == null) {
            instance = new GlobalThreadPool();
        }
        return instance;
    }

    /**
     * Member variables
     */
    final public ExecutorService executor;

    private static GlobalThreadPool instance;

    private GlobalThreadPool() {
        BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>();
        // With an unbounded LinkedBlockingQueue the pool never grows past its 64 core threads,
        // because extra tasks are queued instead; 128 and the 10 second keep-alive then have no
        // effect.
        this.executor = new ThreadPoolExecutor(64, 128, 10, TimeUnit.SECONDS, poolWorkQueue);
    }

    public void execute(Runnable r) {
        this.executor.execute(r);
    }


}
