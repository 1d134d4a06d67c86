// Stands in for the coolshot GL SDK's dissolve-blend filter (a GPUImage port); it draws nothing here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GPUImageDissolveBlendFilter extends CYImageFilter {
}
