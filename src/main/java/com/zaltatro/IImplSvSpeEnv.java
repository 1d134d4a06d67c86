/*
 * Declares the token and app id lookups an environment supplies.
 */
package com.zaltatro;

/**
 * 需要特化的api
 */

public interface IImplSvSpeEnv {
    String getToken();
    String getAppId();
}
