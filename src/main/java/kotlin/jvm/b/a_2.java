/*
 * Converts a collection to an array by walking its iterator rather than trusting size(). Both
 * public a methods fill an array of the reported size. If the iterator ends early they trim that
 * array, and if it yields more they hand the array to the private a to grow. The two-argument form
 * follows the toArray(T[]) rule and reuses the caller's array when it is large enough.
 */
package kotlin.jvm.b;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class a_2 {
   private static final Object[] a = new Object[0];

   /**
    * An empty collection returns the shared zero-length array, so callers get the same instance
    * each time.
    */
   public static Object[] a(Collection<?> collection) {
      int size = collection.size();
      if(size == 0) {
         return a;
      } else {
         Object[] result = new Object[size];
         Iterator<?> iterator = collection.iterator();

         for(int i = 0; i < size; ++i) {
            if(!iterator.hasNext()) {
               return Arrays.copyOf(result, i);
            }

            result[i] = iterator.next();
         }

         return iterator.hasNext()?a(result, iterator):result;
      }
   }

   public static <T, E> T[] a(Collection<E> collection, T[] array) {
      int size = collection.size();
      Object[] result;
      if(array.length >= size) {
         result = array;
      } else {
         // Allocates an array of the caller array's runtime component type, so the result keeps
         // that element type.
         result = (Object[])((Object[])Array.newInstance(array.getClass().getComponentType(), size));
      }

      Iterator<E> iterator = collection.iterator();

      for(int i = 0; i < result.length; ++i) {
         if(!iterator.hasNext()) {
            if(array != result) {
               return (T[]) Arrays.copyOf(result, i);
            }

            // When the caller's own array had room to spare, the slot right after the last element
            // is set to null, as toArray(T[]) specifies.
            result[i] = null;
            return (T[]) result;
         }

         result[i] = iterator.next();
      }

      return iterator.hasNext()?(T[]) a(result, iterator):(T[]) result;
   }

   // Grows the array while the iterator still has elements, then trims it to the element count
   private static <T> T[] a(T[] array, Iterator<?> iterator) {
      int size = array.length;

      while(iterator.hasNext()) {
         int capacity = array.length;
         if(size == capacity) {
            // Grows by about 1.5x: capacity 10 gives (5 + 1) * 3 = 18. If that wraps to a value
            // not above capacity, the size is capped at Integer.MAX_VALUE, and only an already
            // full MAX_VALUE array throws.
            int newCapacity = (capacity / 2 + 1) * 3;
            if(newCapacity <= capacity) {
               if(capacity == Integer.MAX_VALUE) {
                  throw new OutOfMemoryError("Required array size too large");
               }

               newCapacity = Integer.MAX_VALUE;
            }

            array = Arrays.copyOf(array, newCapacity);
         }

         int next = size + 1;
         array[size] = (T) iterator.next();
         size = next;
      }

      return size != array.length ? Arrays.copyOf(array, size) : array;
   }
}
