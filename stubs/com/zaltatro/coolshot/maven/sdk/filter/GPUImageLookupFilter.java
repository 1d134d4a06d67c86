// Stands in for the coolshot GL SDK's lookup-table filter (a GPUImage port); it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImageLookupFilter extends CYImageFilter {

    public void setLoopUp(String assetPath) {
    }
}
