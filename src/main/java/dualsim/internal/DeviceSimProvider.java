/*
 * A lazily created singleton that answers SimCardService queries by forwarding each one, with a
 * fixed numeric code and any argument, to the ModuleCallback obtained from ServiceLocator. Every
 * method catches all Throwables, including a missing service, a wrong result type or a null result
 * being unboxed, and then returns a fallback of -1, null or false.
 */
package dualsim.internal;

import android.content.Context;

import dualsim.common.SimCardService;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code = 58)
public class DeviceSimProvider
  implements SimCardService
{
  private static volatile SimCardService instance = null;

  static {
    PlainHelloAlt.printHello();
  }

  private DeviceSimProvider()
  {
  }

  /**
   * Double-checked locking: the volatile field makes the instance built inside the lock visible to
   * threads that skip the lock.
   */
  public static SimCardService getInstance()
  {
    if (instance == null) {
      synchronized (DeviceSimProvider.class) {
        if (instance == null) {
          instance = new DeviceSimProvider();
        }
      }
    }
    return instance;
  }

  @Override
  public int getSimState(Context context)
  {
    // The context argument is not passed on to the callback.
    try {
      return ((Integer)ServiceLocator.get(ModuleCallback.class).call(1010)).intValue();
    } catch (Throwable e) {
    }
    return -1;
  }

  @Override
  public String getSimInfo(int slot, Context context)
  {
    try {
      return (String)ServiceLocator.get(ModuleCallback.class).call(1007, new Object[] { Integer.valueOf(slot) });
    } catch (Throwable e) {
    }
    return null;
  }

  @Override
  public boolean isAvailable()
  {
    try
    {
      return ((Boolean)ServiceLocator.get(ModuleCallback.class).call(1001)).booleanValue();
    } catch (Throwable e) {
    }
    return false;
  }

  @Override
  public boolean refresh(boolean flag)
  {
    try {
      return ((Boolean)ServiceLocator.get(ModuleCallback.class).call(1015, new Object[] { Boolean.valueOf(flag) })).booleanValue();
    } catch (Throwable e) {
    }
    return false;
  }

  @Override
  public boolean isActive()
  {
    try {
      return ((Boolean)ServiceLocator.get(ModuleCallback.class).call(1002)).booleanValue();
    } catch (Throwable e) {
    }
    return false;
  }
}
