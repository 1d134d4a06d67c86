package dualsim.internal;

import sdk.SdkMark;

/**
 * {@link RequestCallback} for the rule list report.
 * On a successful response it stores the sent JSON list and the current time,
 * which the next interval check reads.
 */
@SdkMark(code = 58)
final class ReportCallback implements RequestCallback {
    final GourdReporter reporter;
    final String reportJson;

    ReportCallback(GourdReporter reporter, String reportJson) {
        this.reporter = reporter;
        this.reportJson = reportJson;
    }

    @Override
    public final void onFinish(int i, int i2, int i3, bk response) {
        // A non-zero status leaves the saved list and time unchanged. The next check then still
        // finds the interval elapsed or the list changed.
        if (i2 != 0) {
            return;
        }
        Preferences prefs = ServiceLocator.get(ConfigService.class).defaultPrefs();
        prefs.putString(PrefKeys.GourdList.lastReport, this.reportJson);
        prefs.putLong(PrefKeys.GourdList.lastReportTime, System.currentTimeMillis());
    }
}
