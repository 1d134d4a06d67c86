// Stands in for the coolshot GL SDK's false-colour filter (a GPUImage port); it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImageFalseColorFilter extends CYImageFilter {
}
