/*
 * Builder-driven background task: newBuilder, then setDoInBackground and optionally
 * setPostExecute, then start. start submits one job to a shared cached thread pool that calls
 * doInBackground and posts the result to a Handler on the main looper. Each builder wraps a single
 * task object, so calling start twice runs the same work twice.
 */
package com.fendavel.tools.utils.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs doInBackground on a worker thread and hands its result to onPostExecute on the main thread. */
public class LeLanAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private IDoInBackground<Params, Progress, Result> doInBackground;
    private IPostExecute<Result> postExecute;

    public static <P, Pr, R> Builder<P, Pr, R> newBuilder() {
        return new Builder<>();
    }

    public static class Builder<P, Pr, R> {
        private final LeLanAsyncTask<P, Pr, R> task = new LeLanAsyncTask<>();

        /**
         * The unchecked cast gives the same builder new type parameters and keeps the same task.
         * Calling setDoInBackground before setPostExecute lets the post callback take the matching
         * result type.
         */
        public <NP, NPr, NR> Builder<NP, NPr, NR> setDoInBackground(IDoInBackground<NP, NPr, NR> doInBackground) {
            @SuppressWarnings("unchecked")
            Builder<NP, NPr, NR> self = (Builder<NP, NPr, NR>) (Builder<?, ?, ?>) this;
            self.task.doInBackground = doInBackground;
            return self;
        }

        public Builder<P, Pr, R> setPostExecute(IPostExecute<R> postExecute) {
            task.postExecute = postExecute;
            return this;
        }

        public void start() {
            task.execute();
        }
    }

    @SuppressWarnings("unchecked")
    private void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A missing doInBackground gives a null result. params arrives as a null array, so
                // implementations must not read from it.
                final Result result = doInBackground == null ? null : doInBackground.doInBackground(new IPublishProgress<Progress>() {
                }, (Params[]) null);
                // Without a postExecute the result is dropped and nothing is posted to the main
                // thread.
                if (postExecute != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            postExecute.onPostExecute(result);
                        }
                    });
                }
            }
        });
    }
}
