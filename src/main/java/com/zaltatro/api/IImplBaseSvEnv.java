package com.zaltatro.api;

import com.zaltatro.IImplSvSpeEnv;
import com.zaltatro.api.env.IBaseSvEnv;

/**
 * The environment the host app registers with the short-video module: the base environment plus
 * the token and app id its requests are signed with.
 */
public interface IImplBaseSvEnv extends IBaseSvEnv, IImplSvSpeEnv {
}
