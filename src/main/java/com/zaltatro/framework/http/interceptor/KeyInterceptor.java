/*
 * Base for OkHttp interceptors that compare equal whenever their getKey values match, whatever
 * their concrete class.
 */
package com.zaltatro.framework.http.interceptor;

import okhttp3.Interceptor;

public abstract class KeyInterceptor implements Interceptor {

    public abstract String getKey();

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof KeyInterceptor)) {
            return false;
        }
        KeyInterceptor other = (KeyInterceptor) o;
        // getKey on this instance must not return null, or this comparison throws.
        return this.getKey().equals(other.getKey());
    }
}
