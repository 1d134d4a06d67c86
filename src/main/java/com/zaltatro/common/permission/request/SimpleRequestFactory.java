/*
 * Builds each request as a new SimpleRequest bound to the given target.
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.target.Target;

public class SimpleRequestFactory implements RequestOptions.RequestFactory {

    @Override
    public Request2 create(Target target) {
        return new SimpleRequest(target);
    }

}
