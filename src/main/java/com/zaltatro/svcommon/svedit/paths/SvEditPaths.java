/*
 * Path constants computed once, when the interface is first used, from the root reported by
 * SvEnvInnerManager. A later change to that root is not seen.
 */
package com.zaltatro.svcommon.svedit.paths;

import com.zaltatro.SvEnvInnerManager;

import java.io.File;

public interface SvEditPaths {
    String rootPath = SvEnvInnerManager.getInstance().getRootPath();
    String dyResDir = rootPath + ".svdyres" + File.separator;
    /**
     * Unlike its siblings, this one has no trailing separator.
     */
    String filterV2Dir = dyResDir + "andFilterV2";
    String draftsDir = rootPath + "drafts" + File.separator;
    String coverDir = rootPath + "cover" + File.separator;
    String webpDir = rootPath + "webp" + File.separator;
    String animContainerWebp = webpDir + "anim_container.webp";
    String recordDir = rootPath + "record" + File.separator;
}
