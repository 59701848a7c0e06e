/*
 * Gets the background result from LeLanAsyncTask on the main thread.
 */
package com.fendavel.tools.utils.asynctask;

public interface IPostExecute<Result> {
    void onPostExecute(Result result);
}
