/*
 * Patches this process's BluetoothAdapter by swapping its mManagerService field for a dynamic
 * proxy that implements IBluetoothManager. The swap runs later on the sandbox host bridge's
 * scheduler and is skipped if the static sAdapter is already set or no default adapter exists. The
 * proxy logs every call, lets HackHub answer getBluetoothGatt, and passes everything else to the
 * original service.
 */
package com.zaltatro.framework.hack;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BluetoothAdapterHacker {
    private static final String TAG = "Hack.Bluetooth";

    /**
     * Hands the work to the sandbox host bridge's scheduler, so the patch has not happened when
     * this method returns.
     */
    public static void injectAsync(final Context main) {
        SystemHackerManager.getSandBoxHostBridge().schedule(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapterHacker.injectInner(main);
            }
        });
    }

    private static void injectInner(Context context) {
        Context appContext = context.getApplicationContext();
        try {
            // Holding the BluetoothAdapter class lock around both the check and the swap keeps
            // other code that locks the same class from running in between them.
            synchronized (BluetoothAdapter.class) {
                Field adapterField = BluetoothAdapter.class.getDeclaredField("sAdapter");
                adapterField.setAccessible(true);
                // If the static adapter is already set, nothing is patched; injection happens only
                // while sAdapter is still null at this point.
                if ((BluetoothAdapter) adapterField.get(null) != null) {
                    return;
                }
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter == null) {
                    return;
                }
                // Wrap the adapter's manager service in a proxy so its calls can be intercepted
                Field managerField = BluetoothAdapter.class.getDeclaredField("mManagerService");
                managerField.setAccessible(true);
                Object managerService = managerField.get(defaultAdapter);
                Class managerClass = Class.forName("android.bluetooth.IBluetoothManager");
                // The proxy is created with the application's class loader and implements only
                // IBluetoothManager, the interface type the field holds.
                managerField.set(defaultAdapter,
                        Proxy.newProxyInstance(appContext.getClassLoader(), new Class[]{managerClass},
                        new BMClientProxy(managerService)));
            }
        } catch (Throwable e) {
            // Any reflection failure, such as a missing field, is printed and otherwise ignored,
            // which leaves the adapter unpatched.
            e.printStackTrace();
        }
    }

    private static class BMClientProxy extends SystemHacker.ProxyHandler {
        BMClientProxy(Object base) {
            super(base);
        }

        @Override
        protected Object performInvoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            Log.i(BluetoothAdapterHacker.TAG, "BLT >> " + name);
            HackHub.Reply reply = null;
            // Only getBluetoothGatt is offered to HackHub. If its reply is null or not marked
            // handled, the call falls through to this.origin like every other method.
            if ("getBluetoothGatt".equals(name)) {
                reply = HackHub.bluetooth().execGetBluetoothGatt();
            }
            if (reply != null && reply.handled) {
                return reply.result;
            }
            return method.invoke(this.origin, args);
        }
    }
}
