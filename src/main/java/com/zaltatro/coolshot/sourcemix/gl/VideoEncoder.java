/*
 * Wraps a MediaCodec video encoder fed through an input Surface and hands each encoded buffer to a
 * FrameListener with a caller-supplied timestamp. The constructor configures the codec, retrying
 * with different profile settings on failure. Callers take the input surface, call start, then
 * repeatedly queue timestamps and drain output. signalEndOfInput ends the stream, drainEncoder
 * runs until the end flag, and releaseEncoder stops and frees the codec.
 */
package com.zaltatro.coolshot.sourcemix.gl;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class VideoEncoder {

	private static final String TAG = VideoEncoder.class.getSimpleName();
	/**
	 * Static, so all instances share this retry budget, and a failure lowers it for encoders built
	 * later too.
	 */
	private static int retries = 1;
	public interface FrameListener {
		public void onEncodedFrame(VideoEncoder encoder, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, int ts);

	}

	private final VideoParam config = new VideoParam();
	private final int width;
	private final int height;
	private MediaCodec codec = null;
	private Surface inputSurface;
	private MediaCodec.BufferInfo bufferInfo = null;
	private String outputPath;
	private int trackIndex = -1;
	private int encodedCount = 0;
	private boolean muxerStarted;
	private boolean started;
	
	private FrameListener frameListener;
	/**
	 * Timestamps are paired with encoded frames first in, first out; every access is synchronized
	 * on the list itself.
	 */
	private final LinkedList<Integer> pendingTimestamps = new LinkedList<Integer>();
	private final int bitRate;
	private boolean enabled = true;
	private int lastOutputIndex = -1;
	private boolean inputDone;
	
	public VideoEncoder(int width, int height, Camera.Parameters param, String outputPath) {
		this(width,  height, 0, param, outputPath);
	}
	
	public VideoEncoder(int width, int height, int bitRate,Camera.Parameters param, String outputPath) {
		this.width = width;
		this.height = height;
		config.selectFpsRange(param);
		this.outputPath = outputPath;
		this.bitRate = bitRate;
		prepareEncoder(retries);
	}

	public void setListener(FrameListener listener) {
		this.frameListener = listener;
	}

	public void queueTimestamp(int timestamp) {
		try {
			synchronized (pendingTimestamps) {
				pendingTimestamps.add(timestamp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void prepareEncoder(int retry) {
		if (codec != null) {
	        Log.e(TAG, "prepareEncoder called twice?");
	        return;
	    }
		
		if (this.config.mimeType == null) {
	        Log.e(TAG, "MIME type error!");
	        return;
	    }
		
		bufferInfo = new MediaCodec.BufferInfo();
		try {
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(this.config.mimeType, this.width, this.height);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			// With no bit rate given, 6 * 512 * 1024 = 3,145,728 bits per second is used, at 30
			// frames per second with a key frame every 2 seconds.
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate > 0 ? bitRate : 6 * 512 * 1024);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
			// Trace with retries starting at 1: the first call sets Baseline profile, Level 3 on
			// API 23 and up; a failure drops retries to 0 and the retry sets no profile; a further
			// failure drops it to -1 and only prints the trace. Values above 1 select Main
			// profile.
			if (retry > 1) {
				if (Build.VERSION.SDK_INT >= 23) { 
					mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
					mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel3);
				}
			}else if (retry > 0) {
				if (Build.VERSION.SDK_INT >= 23) {
					mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
					mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel3);
				}
			}
			codec = MediaCodec.createEncoderByType(this.config.mimeType);
			codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			
		} catch (FileNotFoundException e) {
			releaseEncoder();
		} catch (Exception e) {
			retries--;
			releaseEncoder();
			if (retries >= 0) {
				prepareEncoder(retries);
			}else {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Only a started, ready encoder gets this; it ends Surface input, after which draining reaches
	 * the end-of-stream flag.
	 */
	public void signalEndOfInput() {
		try {
			if (isEncoderReady() && started) {
				codec.signalEndOfInputStream();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * stop runs only when the encoder is ready, but release runs in finally whenever a codec
	 * exists, and nulling codec makes isRunning false afterwards.
	 */
	public void releaseEncoder() {
		try {
			try {
				if (isEncoderReady()) {
					if (codec != null) {
						codec.stop();
					}
				}
				
			} catch (RuntimeException e) {
				e.printStackTrace();
				Log.e(TAG, "releaseEncoder error!");
			}
		} finally {
			
			if (codec != null) {
				codec.release();
				codec = null;
			}
		}
	}
	
	/**
	 * A timeout of 0 keeps this non-blocking: the loop returns as soon as no output is waiting, or
	 * right after the end-of-stream buffer.
	 */
	public void drainEncoder(){
		
		try {
			if (!isRunning()) {
				return;
			}
			ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();
			while (true) {
				int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0);
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					break;
				}else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					encoderOutputBuffers = codec.getOutputBuffers();
				}else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					if (muxerStarted) {
						Log.e(TAG, "format changed twice");
						codec.releaseOutputBuffer(encoderStatus, false);
						continue;
					}
					// The format-change event sets muxerStarted; data buffers that arrive before
					// it are dropped.
					muxerStarted = true;
				}else {
					ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
					if (encoderOutputBuffer == null) {
						Log.e(TAG, "encoderOutputBuffer " + encoderStatus + " was null");
                        codec.releaseOutputBuffer(encoderStatus, false);
                        continue;
					}
					
					if (bufferInfo.size != 0) {
						if (!muxerStarted) {
							Log.e(TAG, "muxer hasn't started");
                            codec.releaseOutputBuffer(encoderStatus, false);
                            continue;
						}
						// Position and limit frame exactly the payload; the buffer goes back to
						// the codec right after the callback, so the listener must consume it
						// before returning.
						encoderOutputBuffer.position(bufferInfo.offset);
		                encoderOutputBuffer.limit(bufferInfo.offset + bufferInfo.size);
		                if (frameListener != null) {
		                	int pts = 0;
		                	// Codec-config buffers get pts 0 and leave the queue alone; any other
		                	// buffer takes the oldest queued timestamp, or 0 if none is queued.
		                	if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
		                		synchronized (pendingTimestamps) {
		                			if (pendingTimestamps.size() > 0) {
										pts = pendingTimestamps.remove(0);
									}
								}
							}
		                	frameListener.onEncodedFrame(this, encoderOutputBuffer, bufferInfo, pts);
		                }
						
					}
					codec.releaseOutputBuffer(encoderStatus, false);
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public boolean isEndOfStream() {
	    // True only when end-of-stream is the sole flag on the last dequeued buffer.
	    return (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM);
	}
	
	public void markInputDone() {
		this.inputDone = true;
	}

	/**
	 * Told once the listener has stored the codec-config data. Nothing here waits on it.
	 */
	public void onCodecConfigWritten() {
	}
	
	private boolean isRunning() {
		return codec != null && bufferInfo != null && started;
	}

	/**
	 * started is set even when the codec is not ready; the codec itself is started only when it
	 * is.
	 */
	public void start() {
		started = true;
		if (isEncoderReady()) {
			codec.start();
		}
	}

	@SuppressLint("NewApi")
	public Surface getInputSurface() {
		if (inputSurface == null && isEncoderReady()) {
			try {
				if (android.os.Build.VERSION.SDK_INT >= 18) {
					inputSurface = codec.createInputSurface();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return inputSurface;
	}


    /**
     * Below API 21 or without a codec the encoder is not ready; otherwise the enabled flag
     * decides.
     */
    public boolean isEncoderReady() {
		if (android.os.Build.VERSION.SDK_INT < 21) {
			return false;
		}
		if (this.codec == null) {
			return false;
		}
        return enabled;
    }
    
	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}
}
