/*
 * Runnable that runs b() on the given b_2 and passes any exception it throws to d.a.
 */
package com.alipay.security.mobile.module.c;

final class c_2
  implements Runnable
{
    final b_2 a;

	c_2(b_2 logCleaner)
    {
      this.a = logCleaner;
    }

    @Override
    public final void run()
    {
      try
      {
    	  this.a.b();
        return;
      }
      catch (Exception localException)
      {
        d.a(localException);
      }
    }
}
