package com.zalribex.android;

import com.zalribex.android.api.tasks.GetGuidesTask;

/**
 * What TaskManager tells the screens registered with it: the guides that GetGuidesTask fetched.
 */
public interface BaseListener extends GetGuidesTask.GetGuidesTaskListener {
}
