/*
 * Wraps ResponseChecker implementations in TypeChecker objects, with shared static instances for
 * the default, string, JSON and binary checks. Each TypeChecker forwards both the verdict on the
 * response bytes and the type code to its checker.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.checker.BinaryResponseChecker;
import com.zaltatro.common.network.protocol.checker.DefaultResponseChecker;
import com.zaltatro.common.network.protocol.checker.JsonResponseChecker;
import com.zaltatro.common.network.protocol.checker.ResponseChecker;
import com.zaltatro.common.network.protocol.checker.StringResponseChecker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ResponseTypeChecker {

    public static class TypeChecker {
        /**
         * NULL_CHECKER is a null reference rather than an object, so callers must compare against
         * it instead of calling its methods.
         */
        public static TypeChecker NULL_CHECKER =
                null;
        public static TypeChecker DEFAULT_CHECKER =
                new TypeChecker(new DefaultResponseChecker());
        public static TypeChecker STRING_CHECKER =
                new TypeChecker(new StringResponseChecker());
        public static TypeChecker JSON_CHECKER =
                new TypeChecker(new JsonResponseChecker());
        public static TypeChecker BINARY_CHECKER =
                new TypeChecker(new BinaryResponseChecker());

        private ResponseChecker checker;

        public TypeChecker(ResponseChecker checker) {
            this.checker = checker;
        }

        public boolean check(byte[] responseData) {
            return checker.check(responseData);
        }

        @CheckType
        public int getType() {
            return checker.getType();
        }
    }

    /**
     * SOURCE retention drops this annotation at compile time; it only marks getType's int for
     * source-level tools.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckType {
    }
}
