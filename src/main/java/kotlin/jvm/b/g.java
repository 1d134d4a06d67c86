/*
 * Chooses one h at class load by instantiating the named reflection class reflectively, falling
 * back to a new h when that class is missing, inaccessible, not instantiable or not an h; a(e)
 * delegates to it.
 */
package kotlin.jvm.b;

public class g {
    private static final h a;
    private static final kotlin.c.a_2[] b = new kotlin.c.a_2[0];

    static {
        h factory = null;

        try {
            Class factoryClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            factory = (h)factoryClass.newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            ;
        }

        if(factory == null) {
            factory = new h();
        }
        a = factory;
    }

    public static String a(e instance) {
        return a.a(instance);
    }
}
