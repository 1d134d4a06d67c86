package dualsim.internal;

import java.util.ArrayList;

import sdk.SdkMark;

// Class names that must be loadable at init; currently empty.
@SdkMark(code = 58)
final class ProguardConfig extends ArrayList<String>
{
}
