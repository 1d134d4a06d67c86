/*
 * Prints a loaded message on the first printHello call only, then stays silent.
 */
package sdk;

public class Sdk7Hello {
    private static boolean printed = true;

    public static void printHello() {
        if (printed) {
            printed = false;
            System.out.println("Hello, sdk-7 loaded");
        }
    }
}
