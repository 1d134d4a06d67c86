/*
 * Builds the activation page link from a configured or built-in base URL plus a source tag. For a
 * confirmed card with a known number it also adds an encrypted phone parameter and the channel.
 * buildActivationUrl tries this personalised form and falls back to buildDefaultUrl otherwise and
 * on any error. getActivationUrl feeds it the state cached by KingCardStateManager.
 */
package dualsim.internal;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import sdk.SdkMark;

import pelmelix.common.lib.TccCryptor;

@SdkMark(code=58)
public final class ActivationUrls {
	static {
		sdk.PlainHelloAlt.printHello();
	}

	/**
	 * Returns early only when result is a card and a phone number is found; otherwise the channel
	 * read here is dropped and buildDefaultUrl reads it again.
	 */
	public static String buildActivationUrl(CheckResult result, boolean nochannel) {
		try {
			String cnl = ServiceLocator.get(ConfigProvider.class).getConfig().getString(CacheKeys.UrlKeys.CHANNEL);
			if (TextUtils.isEmpty(cnl)) {
				cnl = SdkEnv.getConfig("kc_channel");
			}
			String live = ServiceLocator.get(ConfigProvider.class).getConfig().getString(CacheKeys.UrlKeys.PHONE_URL, null);
			// The stored URL is kept only when it is non-empty and both isDateInFuture checks
			// pass; otherwise the built-in base is used.
			if (TextUtils.isEmpty(live) || !isDateInFuture(live) || !isDateInFuture(ServiceLocator.get(ConfigProvider.class).getConfig().getString(CacheKeys.UrlKeys.PHONE_URL_DATE, null))) {
				live = "https://activation.example/activity/personal/index.html#/?logintype=1&j=1";
			}
			if (nochannel) {
				live = live+"&src=76_1";
			} else {
				live = live+"&src=76_1_u";
			}
			if (result != null && result.isKingCard) {
				String phone = null;
				try {
					if (result.encryptedPhone != null) {
						phone = new String(TccCryptor.decrypt(StringDecoder.decode(result.encryptedPhone), null));
					}
				} catch (Throwable e) {
				}
				// A non-empty phoneNum wins over the decrypted encryptedPhone, and a failed
				// decrypt is swallowed so phoneNum can still be used.
				if (!TextUtils.isEmpty(result.phoneNum)) phone = result.phoneNum;
				if (!TextUtils.isEmpty(phone)) {
					live = live+"&xtel=" + StringDecoder.encode(TccCryptor.encrypt(phone.getBytes(), "XTEL_KEY_PLACEHOLDER".getBytes()));
					if (!TextUtils.isEmpty(cnl)) {
						live = live+"&sdi_from=" + cnl;
					}
					return live;
				}
			}
			return buildDefaultUrl(nochannel);
		} catch (Throwable e) {
			KcLog.error("uctool", e);
			return buildDefaultUrl(nochannel);
		}
	}

	public static String getActivationUrl(boolean nochannel) {
		KingCardStateManager.getInstance();
		return buildActivationUrl(KingCardStateManager.getCurrentState(), nochannel);
	}

	/**
	 * Parses the trimmed text as yyyy/MM/dd. Empty, unparsable or not-yet-passed-now input gives
	 * false; a date for today parses to midnight, which is already past, so it is false.
	 */
	private static boolean isDateInFuture(String live) {
		if (TextUtils.isEmpty(live)) {
			return false;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			Date date = format.parse(live.trim());
			return date.getTime() > System.currentTimeMillis();
		} catch (Throwable e) {
			KcLog.onError();
		}
		return false;
	}

	private static String buildDefaultUrl(boolean nochannel) {
		String fallback = ServiceLocator.get(ConfigProvider.class).getConfig().getString(CacheKeys.UrlKeys.DEFAULT_URL, null);
		if (TextUtils.isEmpty(fallback) || !isDateInFuture(fallback) || !isDateInFuture(ServiceLocator.get(ConfigProvider.class).getConfig().getString(CacheKeys.UrlKeys.DEFAULT_URL_DATE, null))) {
			fallback = "https://activation.example/activity/personal/index.html#/?logintype=2&j=1";
		}
		try {
			if (nochannel) {
				fallback = fallback+"&src=76_1";
			} else {
				fallback = fallback+"&src=76_1_u";
			}
			String cnl = ServiceLocator.get(ConfigProvider.class).getConfig().getString(CacheKeys.UrlKeys.CHANNEL);
			if (TextUtils.isEmpty(cnl)) {
				cnl = SdkEnv.getConfig("kc_channel");
			}
			if (!TextUtils.isEmpty(cnl)) {
				fallback = fallback+"&sdi_from=" + cnl;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return fallback;
	}
}
