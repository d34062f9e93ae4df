package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener: told the result of a check on the main thread
 * (status 0 = an update, 1 = none).
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
