/*
 * Keeps the card check state for the process and fans it out. postCheckMessage queues requests
 * from broadcasts, IPC or retries as NotifyTask messages on one Handler. When onResultReceived
 * gets a result, it caches it via CacheManager and raises a changed event only on a real state
 * change. It always raises an updated event and schedules a retry for non-final codes. In the
 * ready process events are also broadcast over IPC, and in other processes StateResultHandler
 * replays them to local listeners and callbacks.
 */
package dualsim.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import dualsim.common.LogPrinter;
import dualsim.common.OrderCheckResult;
import dualsim.common.PhoneErrors;
import dualsim.common.StateNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import sdk.SdkMark;

@SdkMark(code=58)
public class KingCardStateManager implements StateNotifier {
	/**
	 * Set once the client-side StateResultHandler is registered.
	 */
	private boolean initialized = false;
	/**
	 * Set only on the self path, after the server handler, receiver and command handler are
	 * installed.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Copy-on-write, so addListener can run while a notification loop iterates a snapshot.
	 */
	private CopyOnWriteArrayList<StateNotifier.Listener> listeners = new CopyOnWriteArrayList<StateNotifier.Listener>();
	/**
	 * Callbacks get the state as a JSON string, with what 0 for changes and 1 for updates.
	 */
	private Vector<Handler.Callback> callbacks = new Vector<Handler.Callback>();
	private Handler handler;

	static {
		sdk.PlainHelloAlt.printHello();
	}

	public final void postCheckMessage(final String msgType, final boolean vital, final Intent extra) {
		if (!SdkEnv.isReady()) {
			// forward the request to the process that runs the checks
			Bundle bundle = new Bundle();
			bundle.putString("msgType", msgType);
			bundle.putBoolean("immediate", vital);
			bundle.putParcelable("extra", extra);
			ServiceLocator.get(IpcClient.class).send(3, 2, bundle, null);
			return;
		}

		KcLog.debug("KcState", ProcessInfo.getName(SdkEnv.getAppContext()) + "-- notifyCheck msg: " + msgType + "   immediate: " + vital);
		// Dropping pending what-1 messages collapses a burst of requests into the newest one and
		// also cancels a queued NET_RETRY.
		getHandler().removeMessages(1);
		NotifyTask task = new NotifyTask(msgType, extra);
		Message message = Message.obtain(getHandler(), 1, task);
		getHandler().sendMessageDelayed(message, vital ? 0l : 3000l);
	}

	/**
	 * Any change in null-ness, errorCode, isKingCard, phoneNum, imsi or product counts; if reading
	 * productInfo throws, for example when one side has none, that counts as changed too.
	 */
	private static boolean isStateChanged(CheckResult prev, CheckResult cur) {
		if (prev == null && cur != null || prev != null && cur == null) {
			return true;
		}
		if (prev.errorCode != cur.errorCode
				|| prev.isKingCard != cur.isKingCard
				|| StringDecoder.isDifferent(prev.phoneNum, cur.phoneNum)
				|| StringDecoder.isDifferent(prev.imsi, cur.imsi)) {
			return true;
		}
		try {
			return prev.productInfo.product != cur.productInfo.product;
		} catch (Throwable t) {
			return true;
		}
	}

	/**
	 * The first retry after a non-final result waits 60 s, and later ones wait 5 min until a final
	 * code resets retryCount.
	 */
	private long shortRetryDelay = 60000;
	private long longRetryDelay = 300000;
	private int retryCount = 0;

	public final void onResultReceived(CheckResult result) {
		try {
			LogPrinter logger = ServiceLocator.get(LogPrinter.class);
			StringBuffer buffer = new StringBuffer();
			buffer.append("errorCode:").append(result.errorCode);
			buffer.append(", isKingCard:").append(result.isKingCard);
			buffer.append(", requestParamType:").append(result.requestParamType);
			buffer.append(", requestParamValue:").append(result.requestParamValue);
			if (result.productInfo != null) {
				buffer.append(", unicomRet:").append(result.productInfo.unicomRet);
				buffer.append(", Product:").append(result.productInfo.product);
			}
			if (result.phoneInfo != null) {
				buffer.append(", phone-ErrorCode:").append(result.phoneInfo.errorCode);
				buffer.append("[").append(PhoneErrors.describe(result.phoneInfo.errorCode)).append("]");
				buffer.append(", phone-Source:").append(result.phoneInfo.source);
				buffer.append(", phone-subErrCode:").append(result.phoneInfo.subErrorCode);
				buffer.append(", phone-Ip:").append(result.phoneInfo.ip);
				buffer.append(", phone-NetworkCode:").append(result.phoneInfo.networkCode);
				buffer.append(", phone-imsi:").append(result.phoneInfo.imsi);
			}
			logger.print(buffer.toString());
		} catch (Throwable e) {
		}
		int ret = result.errorCode;

		getInstance();

		CacheManager.getInstance();

		if (ret == 0) {
			// The previous result is read before save overwrites it, because the comparison needs
			// the old state.
			boolean stateChanged = isStateChanged(CacheManager.getCachedResult(), result);
			CacheManager.getInstance();
			CacheManager.save(result);

			if (stateChanged) {
				notifyState(result);
			}
		} else {
			// a failed check only replaces a cached result that is no longer valid
			CheckResult current = CacheManager.getCachedResult();
			boolean shouldNotify = false;
			if (current != null) {
				CacheManager.getInstance();
				// Type 1 results are kept while isKeyValid holds, and other types while
				// isKeyUnchanged holds.
				if (!(current == null ? false : current.type == 1 ? CacheManager.isKeyValid(current.key) : CacheManager.isKeyUnchanged(current.key))) {
					CacheManager.getInstance();
					CacheManager.save(result);
					shouldNotify = true;
				}
			} else {
				CacheManager.getInstance();
				CacheManager.save(result);
				shouldNotify = true;
			}

			if (shouldNotify) {
				notifyState(result);
			}
		}

		// Each result, changed or not, also goes out as an update event.
		broadcastState(result);

		if (!ResultUtil.isFinal(result.errorCode)) {
			getHandler().removeMessages(1);
			NotifyTask ntask = new NotifyTask("NET_RETRY", null);
			Message message = Message.obtain(getHandler(), 1, ntask);
			// For example, the first non-final code waits shortRetryDelay, and the second and
			// later ones wait longRetryDelay. Wrapping to 2 before overflow keeps retryCount above
			// 0, so the short delay is not reused.
			getHandler().sendMessageDelayed(message, retryCount == 0 ? shortRetryDelay : longRetryDelay);
			retryCount++;
			if (retryCount == Integer.MAX_VALUE) {
				retryCount = 2;
			}
		} else {
			retryCount = 0;
		}
	}

	private void notifyState(CheckResult result) {
		OrderCheckResult state = buildResult(result);
		// Passing SdkEnv.isReady as self makes the ready process broadcast as well as deliver
		// locally.
		boolean self = SdkEnv.isReady();
		notifyListeners(state, self);
	}

	public static CheckResult getCurrentState() {
		CacheManager.getInstance();
		return CacheManager.getCachedResult();
	}

	private void broadcastState(CheckResult result) {
		OrderCheckResult state = buildResult(result);
		final boolean self = SdkEnv.isReady();
		notifyListenersUpdated(state, self);
	}

	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler(ServiceLocator.get(LooperService.class).getLooper()) {
				@Override
				public final void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					// Only what 1 does anything, and it runs obj when that is a Runnable.
					switch(msg.what) {
						case 1:
							final Object action = msg.obj;
							if (action != null && action instanceof Runnable) {
								((Runnable) action).run();
							}
							return;
					}
				}
			};
		}

		return handler;
	}

	private static OrderCheckResult buildResult(CheckResult result) {
		OrderCheckResult or = new OrderCheckResult();
		// A failed check gives 0, a card 1, and anything else -1, so errorCode 5 gives 0 even with
		// isKingCard set.
		int ret = result.errorCode != 0 ? 0 : (result.isKingCard ? 1 : -1);
		or.kingCard = ret;
		or.product = result.productInfo != null ? result.productInfo.product : 0;
		or.stateTag = result.productInfo != null ? result.productInfo.stateTag : null;
		// Only an 11-character number is formatted. Any non-empty number sets operator 1, and
		// without one the operator comes from the IMSI.
		if (result.phoneNum != null && result.phoneNum.length() == 11) {
			or.phoneNum = ResultUtil.formatPhone(result.phoneNum);
		}
		if (!TextUtils.isEmpty(result.phoneNum)) {
			or.operator = 1;
		} else {
			or.operator = OperatorUtil.fromImsi(result.imsi);
		}
		or.activationUrl = ActivationUrls.buildActivationUrl(result, false);
		return or;
	}

	public final void notifyListeners(OrderCheckResult or, boolean self) {
		if (self) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("state", or);
			ServiceLocator.get(IpcServer.class).broadcast(3, 17, bundle);
		}
		// Local delivery happens when self is true or this process is not ready, so the ready
		// process ignores replays with self false.
		if (self || !SdkEnv.isReady()) {
			if (listeners.size() != 0) {
				for (StateNotifier.Listener l : listeners) {
					l.onStateChanged(or);
				}
			}
			if (callbacks.size() != 0) {
				for (Handler.Callback callback : callbacks) {
					// A fresh object is built per callback, and if a put fails the partly filled
					// JSON is still sent.
					JSONObject state = new JSONObject();
					try {
						state.put("kingcard", or.kingCard);
						state.put("activationUrl", or.activationUrl);
						state.put("phoneNum", or.phoneNum);
						state.put("operator", or.operator);
						state.put("product", or.product);
					} catch (Throwable t) {
						KcLog.onError();
					}
					Message message = new Message();
					message.obj = state.toString();
					message.what = 0;
					callback.handleMessage(message);
				}
			}
		}
	}

	/**
	 * Mirrors notifyListeners with IPC command 18, onStateUpdated, what 1 and an extra stateTag
	 * field.
	 */
	public final void notifyListenersUpdated(OrderCheckResult or, boolean self) {
		if (self) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("state", or);
			ServiceLocator.get(IpcServer.class).broadcast(3, 18, bundle);
		}
		if (self || !SdkEnv.isReady()) {
			if (listeners.size() != 0) {
				for (StateNotifier.Listener l : listeners) {
					l.onStateUpdated(or);
				}
			}
			if (callbacks.size() != 0) {
				for (Handler.Callback callback : callbacks) {
					JSONObject state = new JSONObject();
					try {
						state.put("kingcard", or.kingCard);
						state.put("activationUrl", or.activationUrl);
						state.put("phoneNum", or.phoneNum);
						state.put("operator", or.operator);
						state.put("product", or.product);
						state.put("stateTag", or.stateTag);
					} catch (Throwable t) {
						KcLog.onError();
					}
					Message message = new Message();
					message.what = 1;
					message.obj = state.toString();
					callback.handleMessage(message);
				}
			}
		}
	}

	public OrderCheckResult getCheckResult() {
		try {
			CacheManager.getInstance();
			CheckResult result = CacheManager.getCachedResult();
			if (result != null) {
				return buildResult(result);
			}
		} catch (Throwable t) {
			KcLog.error("KcState", t);
		}
		// Reached with no cached result or when building it threw; it carries only the URL that
		// getActivationUrl builds from the current cached state.
		OrderCheckResult or = new OrderCheckResult();
		or.activationUrl = ActivationUrls.getActivationUrl(false);
		return or;
	}

	@Override
	public void addListener(StateNotifier.Listener l) {
		if (l != null) {
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	/**
	 * Volatile with double-checked locking, so other threads see the fully built instance.
	 */
	private static volatile KingCardStateManager instance;
	private KingCardStateManager() {}
	public static KingCardStateManager getInstance() {
		if (instance == null) {
			synchronized (KingCardStateManager.class) {
				if (instance == null) {
					instance = new KingCardStateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The client handler is wired once per process, and the server side only when self is true. A
	 * failed registerReceiver is only logged, and the command handler and flag are still set.
	 */
	public final void registerListeners(final boolean self) {
		if (!initialized) {
			ServiceLocator.get(IpcClient.class).registerHandler(3, 17, new HandlerFactory() {
				@Override
				public Object create() {
					return new StateResultHandler();
				}
			});
			initialized = true;
		}

		if (self && !receiverRegistered) {
			ServiceLocator.get(IpcServer.class).registerHandler(3, new HandlerFactory() {
				@Override
				public Object create() {
					return new StateQueryHandler();
				}
			});
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Queued as non-vital, so changes within 3000 ms coalesce, and a null intent
					// becomes an empty message type.
					postCheckMessage(intent == null ? "" : intent.getAction(), false, intent);
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
			filter.addAction("android.intent.action.SIM_STATE_CHANGED");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			try {
				SdkEnv.getAppContext().registerReceiver(receiver, filter);
			} catch (Throwable e) {
				KcLog.error("KcState", e);
			}
			List<Integer> cmds = new ArrayList<Integer>();
			cmds.add(6032);
			cmds.add(6034);
			cmds.add(6039);
			cmds.add(6040);
			cmds.add(2071);
			cmds.add(6048);
			cmds.add(6200);
			ServiceLocator.get(CommandService.class).register(cmds, new CommandHandler());
			receiverRegistered = true;
		}
	}

	/**
	 * Runs a queued check request; network and SIM changes may clear the cached state first.
	 */
	@SdkMark(code=58)
	final class NotifyTask implements Runnable {
		private String message;
		private Intent intent;

		public NotifyTask(String msg, Intent it) {
			message = msg;
			intent = it;
		}

		@Override
		public final void run() {
			try {
				if ("android.net.conn.CONNECTIVITY_CHANGE".equals(message)) {
					LogPrinter logger = ServiceLocator.get(LogPrinter.class);
					logger.print("[CONNECTIVITY_ACTION]");
					try {
						ConfigService prefs = ServiceLocator.get(ConfigProvider.class).getConfig();
						boolean mobile = DeviceSimProvider.getInstance().isMobileEnabled();
						if (mobile) {
							// Mobile data counts only if enabled and the data slot has a non-empty
							// IMSI.
							int slot = DeviceSimProvider.getInstance().getDataSlot(SdkEnv.getAppContext());
							String imsi = DeviceSimProvider.getInstance().getImsi(slot, SdkEnv.getAppContext());
							if (TextUtils.isEmpty(imsi)) {
								mobile = false;
							}
						}
						boolean wifi = NetworkState.isWifi(SdkEnv.getAppContext());
						boolean shouldClear = false;
						// Clears only on Wi-Fi without usable mobile data with the flag on
						// (default true). An interval of -1 falls back to
						// DEFAULT_NET_CHANGE_INTERVAL or 5000 ms, so with a 5000 ms interval a
						// clear 3000 ms ago means this one is skipped.
						if (wifi && !mobile) {
							boolean clearOnNetChange = prefs.getBoolean(CacheKeys.StateKeys.CLEAR_ON_NET_CHANGE, true);
							if (clearOnNetChange) {
								long netchange_interval = prefs.getLong(CacheKeys.Keys.NET_CHANGE_INTERVAL, -1L);
								if (netchange_interval == -1) {
									netchange_interval = prefs.getLong(CacheKeys.Keys.DEFAULT_NET_CHANGE_INTERVAL, (long) 5000);
								}
								long last_netchange = prefs.getLong(CacheKeys.StateKeys.LAST_NET_CHANGE_TIME);
								if (System.currentTimeMillis() - last_netchange >= netchange_interval) {
									shouldClear = true;
								} else {
									logger.print("[MSG_NET_CHANGE_CLEAR] - Insufficient time interval between changes. min:" + netchange_interval);
								}
							}
						}
						if (shouldClear) {
							prefs.edit();
							CacheManager.getInstance();
							CacheManager.clear();
							prefs.putLong(CacheKeys.StateKeys.LAST_NET_CHANGE_TIME, System.currentTimeMillis());
							prefs.commit();
							logger.print("[MSG_NET_CHANGE_CLEAR] - cache cleared.");
						}
					} catch (Throwable t) {
						KcLog.error("kccache", t);
					}
				} else if ("android.intent.action.SIM_STATE_CHANGED".equals(message)) {
					Intent it = intent;
					try {
						ConfigService prefs = ServiceLocator.get(ConfigProvider.class).getConfig();
						int lastSlot = prefs.getInt(CacheKeys.StateKeys.LAST_SIM_SLOT);
						// A missing intent or extra reads as -1, and any slot differing from the
						// stored one clears the cache and stores the new slot.
						int slot = -1;
						if (it != null) {
							slot = it.getIntExtra("slot", -1);
						}
						if (slot != lastSlot) {
							prefs.edit();
							CacheManager.getInstance();
							CacheManager.clear();
							prefs.putInt(CacheKeys.StateKeys.LAST_SIM_SLOT, slot);
							prefs.commit();
							ServiceLocator.get(LogPrinter.class).print("[MSG_SIM_CHANGED] - cache cleared.");
						}
					} catch (Throwable t) {
						KcLog.error("kccache", t);
					}
				}
				// Each task ends here, including NET_RETRY, which matches neither branch above.
				KingCardStateManager.this.registerListeners(ProcessUtil.isMainProcess());
			} catch (Throwable t) {
			}
		}
	}
}
