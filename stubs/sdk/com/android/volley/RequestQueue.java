// Stand-in for the Volley library: a request queue that runs its requests on worker threads and
// delivers their results on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final Handler delivery = new Handler(Looper.getMainLooper());

    /** Runs work on a worker thread; the Runnable it returns, if any, runs on the main thread. */
    public void add(final java.util.concurrent.Callable<Runnable> work) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Runnable onMain = work.call();
                    if (onMain != null) {
                        delivery.post(onMain);
                    }
                } catch (Exception e) {
                    // work reports its own failures through the Runnable it returns
                }
            }
        });
    }

    /** Stops the workers; requests not yet run are dropped. */
    public void stop() {
        workers.shutdownNow();
    }
}
