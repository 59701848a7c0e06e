/*
 * Work callback for LeLanAsyncTask; it runs on a worker thread and returns the result that is
 * passed on.
 */
package com.fendavel.tools.utils.asynctask;

public interface IDoInBackground<Params, Progress, Result> {
    Result doInBackground(IPublishProgress<Progress> publishProgress, Params... params);
}
