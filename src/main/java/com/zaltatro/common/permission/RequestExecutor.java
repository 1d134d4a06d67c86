package com.zaltatro.common.permission;

/**
 * Handed to a rationale; the rationale calls requestPermissions() to go on to the system prompt.
 */
public interface RequestExecutor {

    void requestPermissions();
}
