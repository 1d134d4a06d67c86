/*
 * Bundles the event callback with the decoder's end, error, decoded, position and frame-info
 * listener interfaces, so one object can be registered for all of them.
 */
package com.zaltatro.coolshot.callback;

import com.zaltatro.coolshot.framework.callback.EventCallback;
import com.zaltatro.coolshot.maven.codec.DecodeController;

public interface CombinedCallback extends EventCallback,
		DecodeController.OnEndListener, DecodeController.OnErrorListener2,
		DecodeController.OnDecodedListener, DecodeController.OnPositionListener,DecodeController.OnFrameInfoListener  {

}
