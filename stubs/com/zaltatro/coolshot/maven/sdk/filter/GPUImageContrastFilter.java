// Stands in for the coolshot GL SDK's contrast filter (a GPUImage port); it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImageContrastFilter extends CYImageFilter {
}
