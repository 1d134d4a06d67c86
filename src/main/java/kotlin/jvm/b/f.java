/*
 * Three serializable mutable boxes holding a float, an int or a generic reference in public field
 * a; toString prints only the held value, "null" for an unset c_2.
 */
package kotlin.jvm.b;

import java.io.Serializable;

public class f {
   public static final class a_2 implements Serializable {
      public float a;

      public String toString() {
         return String.valueOf(this.a);
      }
   }

   public static final class b_2 implements Serializable {
      public int a;

      public String toString() {
         return String.valueOf(this.a);
      }
   }

   public static final class c_2<T> implements Serializable {
      public T a;

      public String toString() {
         return String.valueOf(this.a);
      }
   }
}
