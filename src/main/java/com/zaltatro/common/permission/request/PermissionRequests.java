package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.launch.Starter;

/**
 * Permission request types.
 */
public class PermissionRequests {

    /**
     * Creates the request that runs the permission check for a starter.
     */
    public interface RequestFactory {
        Request2 createRequest(Starter starter);
    }
}
