/*
 * Runs queued tasks one at a time. The loop waits on this object's monitor for a task, runs the
 * head through the executor and removes it only afterwards. So isQueued stays true while a task
 * runs, and a task queued twice runs twice. shutdown stops new tasks, empties the queue and
 * interrupts the loop.
 */
package com.yandex.metrica.impl;

import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Runs the queued tasks one after another on the executor until shut down. A task counts as
 * queued until it has run.
 */
class NetworkThread extends Thread {
    private final Executor executor;
    private final LinkedList<Runnable> queue = new LinkedList<>();
    private boolean running = true;

    NetworkThread(Executor executor) {
        this.executor = executor;
    }

    synchronized void enqueue(Runnable task) {
        if (running) {
            queue.add(task);
            notifyAll();
        }
    }

    synchronized boolean isQueued(Runnable task) {
        return queue.contains(task);
    }

    synchronized void shutdown() {
        running = false;
        queue.clear();
        // Wakes a wait() or future.get(), whose InterruptedException ends the loop.
        interrupt();
    }

    @Override
    public void run() {
        try {
            while (true) {
                Runnable task;
                synchronized (this) {
                    while (running && queue.isEmpty()) {
                        wait();
                    }
                    if (!running) {
                        return;
                    }
                    task = queue.peek();
                }
                // Blocking on the future keeps tasks one at a time even on a multi-threaded
                // executor. A task's exception arrives as ExecutionException and is only printed.
                FutureTask<Void> future = new FutureTask<>(task, null);
                executor.execute(future);
                try {
                    future.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                synchronized (this) {
                    queue.remove(task);
                }
            }
        } catch (InterruptedException e) {
            // shut down
        }
    }
}
