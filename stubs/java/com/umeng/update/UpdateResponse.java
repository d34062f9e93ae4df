package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's check result: whether an update exists and its version name.
 */
public class UpdateResponse {

    public final boolean hasUpdate;
    public final String version;

    UpdateResponse(String version) {
        this.hasUpdate = version != null && version.length() > 0;
        this.version = version;
    }
}
