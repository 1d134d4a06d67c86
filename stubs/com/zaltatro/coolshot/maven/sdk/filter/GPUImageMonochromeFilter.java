// Stands in for the coolshot GL SDK's monochrome filter (a GPUImage port); it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImageMonochromeFilter extends CYImageFilter {
}
