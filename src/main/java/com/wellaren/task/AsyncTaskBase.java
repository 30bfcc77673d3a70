/*
 * Runs each task's background step on one shared daemon thread and posts its result back to the
 * main looper. onPreExecute runs on whatever thread calls execute, so the main-thread promise
 * holds only when execute is called from the main thread.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task like android.os.AsyncTask.execute: tasks run one at a time, in the order
 * started, off the main thread; onPreExecute and onPostExecute run on the main thread.
 */
public abstract class AsyncTaskBase {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTaskBase");
        // Daemon, so the worker thread never keeps the process from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        SERIAL_EXECUTOR.execute(() -> {
            Object result = doInBackground();
            mainHandler.post(() -> {
                onPostExecute(result);
                // FINISHED is set only after onPostExecute has returned, on the main thread.
                status = Status.FINISHED;
            });
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
