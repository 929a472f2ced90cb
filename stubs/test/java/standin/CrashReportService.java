package standin;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the crash-report service (test side): the main screen starts Bugly's crash
 * reporter, whose maker's server can't be had here. Starting it does nothing: no report leaves
 * this machine, and no handler of the service ends the test JVM on an uncaught exception.
 */
@Implements(CrashReport.class)
public class CrashReportService {
    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
