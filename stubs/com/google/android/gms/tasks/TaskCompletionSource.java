// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.TaskCompletionSource): the
// other stand-ins make their tasks with it. The task completes once, with setResult or setException;
// each listener is posted to the main looper once the task is complete (at once if it already is).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class TaskImpl<TResult> extends Task<TResult> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult result, Exception exception) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            complete = true;
            for (Runnable r : pending) {
                mainHandler.post(r);
            }
            pending.clear();
        }

        private synchronized Task<TResult> whenComplete(Runnable r) {
            if (complete) {
                mainHandler.post(r);
            } else {
                pending.add(r);
            }
            return this;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized TResult getResult() {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                // When a task has failed, this stub throws IllegalStateException around the
                // exception, where Play services throws RuntimeExecutionException, which has it as
                // the cause.
                throw new IllegalStateException(exception);
            }
            return result;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            return whenComplete(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(TaskImpl.this);
                }
            });
        }

        @Override
        public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
            // Play services drops a listener added with an Activity once that activity stops, but
            // this stub ignores the activity, so the listener stays and runs even after the
            // activity has stopped.
            return addOnCompleteListener(listener);
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
            return whenComplete(new Runnable() {
                @Override
                public void run() {
                    if (isSuccessful()) {
                        listener.onSuccess(result);
                    }
                }
            });
        }

        @Override
        public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
            return whenComplete(new Runnable() {
                @Override
                public void run() {
                    if (!isSuccessful()) {
                        listener.onFailure(exception);
                    }
                }
            });
        }
    }
}
