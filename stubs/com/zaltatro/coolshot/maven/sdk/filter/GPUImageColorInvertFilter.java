// Stands in for the coolshot GL SDK's colour-invert filter (a GPUImage port); it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImageColorInvertFilter extends CYImageFilter {
}
