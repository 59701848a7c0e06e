package com.fendavel.tools.utils.asynctask;

/** Handle given to doInBackground for reporting progress. */
public interface IPublishProgress<Progress> {
}
