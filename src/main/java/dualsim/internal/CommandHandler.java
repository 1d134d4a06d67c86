/*
 * Decodes each server response into a list of string items. For each known command id, it writes
 * selected items into the shared preferences store as int, long, boolean or raw string values.
 * onResponse decodes once, branches on the command, and then reports through
 * ResponseValidator.reportResult: 1 when a branch consumed the list, 2 when validation failed.
 * Command 6200 reports 1 itself and returns early, and unknown commands return without any report.
 */
package dualsim.internal;

import android.text.TextUtils;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class CommandHandler extends BaseCommandHandler
{
  static {
    PlainHelloAlt.printHello();
  }

  /**
   * Looks the preferences store up through ServiceLocator on every call rather than caching it, so
   * each put goes to whatever ConfigService currently provides.
   */
  private static Preferences getPrefs() { return ServiceLocator.get(ConfigService.class).getPreferences(); }

  @Override
  public final void onResponse(int cmd, long seqNo, long refId, NetResponse response)
  {
    if (response == null) {
      return;
    }
    // If decoding throws, an error is logged and list stays null, and that null is still handed to
    // ResponseValidator.isValid in each branch below.
    ResponseList list = null;
    try {
      list = ProtoCodec.decode(response.data, new ResponseList());
    } catch (Throwable e) {
      Logger.logError();
    }
    // Set only by branches whose validation passes, and it selects result code 1 or 2 in the
    // shared reportResult call at the end.
    boolean handled = false;

    switch (cmd)
    {
    case 2071:
      // As in the other branches, items below the count passed to isValid are read with no size
      // check, while later items are guarded by explicit size tests.
      if (ResponseValidator.isValid(list, 1))
      {
        String first = list.items.get(0);

        // Marked handled before parsing, so a non-numeric first item throws NumberFormatException
        // out of onResponse and no result is reported. Only the second item's parse sits in a try
        // block, and a failure there is dropped.
        handled = true;

        if (!TextUtils.isEmpty(first)) {
          getPrefs().put(CacheKeys.Keys.CMD_2071_ITEM_0, Integer.parseInt(first));
        }
        try
        {
          if (list.items.size() > 1) {
            String second = list.items.get(1);
            if (!TextUtils.isEmpty(second))
              getPrefs().put(CacheKeys.Keys.CMD_2071_ITEM_1, Integer.parseInt(second));
          }
        }
        catch (Exception e)
        {
        }
      }
      break;
    case 6041:
      if (ResponseValidator.isValid(list, 2))
      {
        String first = list.items.get(0);
        String second = list.items.get(1);
        // "1" asks for the cached state to be cleared
        if ((!TextUtils.isEmpty(first)) && ("1".equals(first))) {
          getPrefs().put(CacheKeys.Config.CACHE_TIME, 0L);
          getPrefs().put(CacheKeys.Config.CACHE_STATE, -1);
          getPrefs().put(CacheKeys.Config.CACHE_DATA, null);
          getPrefs().put(CacheKeys.Config.CACHE_INFO, null);
          CacheManager.reset();
          CacheManager.clearAll();
          KingCardStateManager.getInstance().postCheckMessage("CLOAD_CLEAR_CACHE", false, null);
        }
        if (!TextUtils.isEmpty(second)) {
          // Stored as a boolean that is true only for exactly "1", so "0", "true" or any other
          // non-empty text stores false.
          getPrefs().put(CacheKeys.Config.CMD_6041_ITEM_1, "1".equals(second));
        }

        if (list.items.size() >= 3) {
          String value = list.items.get(2);
          if (!TextUtils.isEmpty(value)) {
            getPrefs().put(CacheKeys.Config.CMD_6041_ITEM_2, "1".equals(value));
          }

        }

        if (list.items.size() >= 4)
        {
          String value = list.items.get(3);
          if (!TextUtils.isEmpty(value)) {
            try {
              getPrefs().put(CacheKeys.Keys.CMD_6041_ITEM_3, Long.parseLong(value));
            } catch (Exception e) {
            }
          }
        }
        if (list.items.size() >= 5) {
          String value = list.items.get(4);
          if (!TextUtils.isEmpty(value)) {
            try {
              // Item five becomes an int flag, 1 for "1" and 0 for anything else, unlike the
              // boolean flags stored above.
              int flag = "1".equals(value) ? 1 : 0;
              getPrefs().put(CacheKeys.Keys.CMD_6041_ITEM_4, flag);
            } catch (Exception e) {
            }
          }
        }
        handled = true;
      }
      break;
    case 6200:
      if (ResponseValidator.isValid(list, 1))
      {
        String first = list.items.get(0);
        // Only the first item is required, and a missing second item becomes null, which the
        // isEmpty test skips.
        String second = list.items.size() > 1 ? list.items.get(1) : null;
        if (!TextUtils.isEmpty(first)) {
          // None of the Long.parseLong calls in this branch is guarded, so non-numeric text throws
          // out of onResponse.
          getPrefs().put(CacheKeys.Config.CMD_6200_ITEM_0, Long.parseLong(first));
        }
        if (!TextUtils.isEmpty(second)) {
          getPrefs().put(CacheKeys.Extra.CMD_6200_ITEM_1, Long.parseLong(second));
        }

        if (list.items.size() > 2) {
          String value = list.items.get(2);
          if (!TextUtils.isEmpty(value)) {
            getPrefs().put(CacheKeys.Extra.CMD_6200_ITEM_2, Long.parseLong(value));
          }
        }

        // This branch reports success itself and returns, skipping the shared report below. When
        // validation fails it breaks instead, and the shared report sends 2.
        ResponseValidator.reportResult(seqNo, refId, response, 1);
        return;
      }
      break;
    case 6048:
      if (ResponseValidator.isValid(list, 4))
      {
        // Items 0 and 2 are stored as longs and items 1 and 3 as strings. An unparsable number
        // throws NumberFormatException out of onResponse.
        String first = list.items.get(0);
        String second = list.items.get(1);
        if (!TextUtils.isEmpty(first)) {
          getPrefs().put(CacheKeys.Keys.CMD_6048_ITEM_0, Long.parseLong(first));
        }
        if (!TextUtils.isEmpty(second)) {
          getPrefs().put(CacheKeys.Keys.CMD_6048_ITEM_1, second);
        }

        String third = list.items.get(2);
        String fourth = list.items.get(3);
        if (!TextUtils.isEmpty(third)) {
          getPrefs().put(CacheKeys.Keys.CMD_6048_ITEM_2, Long.parseLong(third));
        }
        if (!TextUtils.isEmpty(fourth)) {
          getPrefs().put(CacheKeys.Keys.CMD_6048_ITEM_3, fourth);
        }
        handled = true;
      }
      break;
    case 6032:
      if (ResponseValidator.isValid(list, 1)) {
        String first = list.items.get(0);
        if (!TextUtils.isEmpty(first)) {
          // All three items are stored as raw strings, so no parse can fail in this branch.
          getPrefs().put(CacheKeys.Config.CMD_6032_ITEM_0, first);
        }
        if (list.items.size() >= 2) {
          String value = list.items.get(1);
          if (!TextUtils.isEmpty(value)) {
            getPrefs().put(CacheKeys.Keys.CMD_6032_ITEM_1, value);
          }

        }

        if (list.items.size() >= 3) {
          String value = list.items.get(2);
          if (!TextUtils.isEmpty(value)) {
            getPrefs().put(CacheKeys.Keys.CMD_6032_ITEM_2, value);
          }
        }
        handled = true;
      }
      break;
    case 6034:
      // This branch decodes response.data a second time outside any try block, so a decode failure
      // here propagates instead of being logged.
      ResponseList reparsed = ProtoCodec.decode(response.data, new ResponseList());
      if (ResponseValidator.isValid(reparsed, 2)) {
        String first = reparsed.items.get(0);
        String second = reparsed.items.get(1);
        // The first item is stored without an isEmpty test, unlike in the other branches.
        getPrefs().put(CacheKeys.Keys.CMD_6034_ITEM_0, first);
        try {
          getPrefs().put(CacheKeys.Keys.CMD_6034_ITEM_1, Integer.parseInt(second));
        } catch (Exception e) {
        }
        handled = true;
      }
      break;
    case 6039:
      if (ResponseValidator.isValid(list, 5))
      {
        String first = list.items.get(0);
        String second = list.items.get(1);
        String third = list.items.get(2);
        String fourth = list.items.get(3);
        String fifth = list.items.get(4);
        // The third item is kept as a string, and each numeric item is parsed in its own try
        // block, so one bad value does not stop the rest from being stored.
        if (!TextUtils.isEmpty(first)) {
          try {
            getPrefs().put(CacheKeys.Config.CMD_6039_ITEM_0, Long.parseLong(first));
          } catch (Exception e) {
          }
        }
        if (!TextUtils.isEmpty(second)) {
          try {
            getPrefs().put(CacheKeys.Config.CMD_6039_ITEM_1, Long.parseLong(second));
          } catch (Exception e) {
          }
        }
        if (!TextUtils.isEmpty(third)) {
          getPrefs().put(CacheKeys.Config.CMD_6039_ITEM_2, third);
        }
        if (!TextUtils.isEmpty(fourth)) {
          try {
            getPrefs().put(CacheKeys.Config.CMD_6039_ITEM_3, Long.parseLong(fourth));
          } catch (Exception e) {
          }
        }
        if (!TextUtils.isEmpty(fifth)) {
          try {
            getPrefs().put(CacheKeys.Config.CMD_6039_ITEM_4, Long.parseLong(fifth));
          } catch (Exception e) {
          }
        }
        if (list.items.size() >= 6) {
          String value = list.items.get(5);
          if (!TextUtils.isEmpty(value)) {
            try
            {
              getPrefs().put(CacheKeys.Keys.CMD_6039_ITEM_5, Long.parseLong(value));
            } catch (Exception e) {
            }
          }
        }
        if (list.items.size() >= 7) {
          String value = list.items.get(6);
          if (!TextUtils.isEmpty(value)) {
            try
            {
              getPrefs().put(CacheKeys.Keys.CMD_6039_ITEM_6, Integer.parseInt(value));
            } catch (Exception e) {
            }
          }
        }
        // the eighth item holds ";"-separated "1"/"0" flags
        if (list.items.size() > 7) {
          String value = list.items.get(7);
          if (!TextUtils.isEmpty(value)) {
            // String.split drops trailing empty strings, so "1;;" gives one element and only the
            // first flag is written. "0;1" writes false and true and leaves the third flag as
            // previously stored.
            String[] flags = value.split(";");
            if (flags.length > 0) {
              getPrefs().put(CacheKeys.Keys.CMD_6039_FLAG_0, "1".equals(flags[0]));
            }
            if (flags.length > 1) {
              getPrefs().put(CacheKeys.Keys.CMD_6039_FLAG_1, "1".equals(flags[1]));
            }
            if (flags.length > 2) {
              getPrefs().put(CacheKeys.Keys.CMD_6039_FLAG_2, "1".equals(flags[2]));
            }
          }
        }
        handled = true;
      }
      break;
    case 6040:
      if (ResponseValidator.isValid(list, 3))
      {
        String first = list.items.get(0);
        String second = list.items.get(1);
        String third = list.items.get(2);
        // The fourth item is optional and becomes null when absent, which the isEmpty test below
        // skips.
        String fourth = list.items.size() > 3 ? list.items.get(3) : null;
        // Items 0 and 3 are parsed without a try block, so non-numeric text throws. Item 2 is
        // stored as true only when it is exactly "1".
        if (!TextUtils.isEmpty(first)) {
          getPrefs().put(CacheKeys.Config.CMD_6040_ITEM_0, Long.parseLong(first));
        }
        if (!TextUtils.isEmpty(second)) {
          getPrefs().put(CacheKeys.Config.CMD_6040_ITEM_1, second);
        }
        if (!TextUtils.isEmpty(third)) {
          getPrefs().put(CacheKeys.Config.CMD_6040_ITEM_2, "1".equals(third));
        }
        if (!TextUtils.isEmpty(fourth)) {
          getPrefs().put(CacheKeys.Config.CMD_6040_ITEM_3, Long.parseLong(fourth));
        }
        handled = true;
      }
      break;
    default:
      // Unknown commands return without calling reportResult.
      return;
    }

    // Reached by every known command except a successful 6200, sending 1 when the branch handled
    // the list and 2 when validation failed.
    ResponseValidator.reportResult(seqNo, refId, response, handled ? 1 : 2);
  }

  /**
   * Error responses change nothing: no value is stored and no result is reported.
   */
  @Override
  public final void onError(int cmd, long seqNo, long refId, NetResponse response)
  {
  }
}
