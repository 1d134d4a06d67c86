// Stands in for the coolshot GL SDK's filter that samples an external OES texture; it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class CYOesImageFilter extends CYImageFilter {

    public CYOesImageFilter() {
        super();
    }

    CYOesImageFilter(CYOesImageFilter source) {
        super(source);
    }
}
