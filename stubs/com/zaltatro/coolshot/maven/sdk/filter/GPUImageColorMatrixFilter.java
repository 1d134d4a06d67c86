// Stands in for the coolshot GL SDK's colour-matrix filter (a GPUImage port); it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImageColorMatrixFilter extends CYImageFilter {
}
