/*
 * Subclasses CYImageFilter and overrides its renderer create and destroy hooks, each of which only
 * delegates to the superclass.
 */
package com.zaltatro.coolshot.maven.sdk.filter;

public class CYEncodeImageFilter extends CYImageFilter {

    @Override
    public void onRendererCreate() {
        super.onRendererCreate();
    }

    @Override
    public void onRendererDestroy() {
        super.onRendererDestroy();
    }

}
