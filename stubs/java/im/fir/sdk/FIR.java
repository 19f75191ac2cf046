// Stand-in for the fir.im SDK class im.fir.sdk.FIR (crash reports and app updates), which Maven
// Central does not serve. No reports are sent. As update service it publishes no newer release:
// the newest version code is the installed one, unless a test sets another.
package im.fir.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class FIR {

	private static Context sContext;
	private static Integer sLatestVersionCode;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * Version code of the newest published release of the app passed to init.
	 */
	public static int getLatestVersionCode() {
		if (sLatestVersionCode != null) {
			return sLatestVersionCode;
		}
		try {
			return sContext.getPackageManager().getPackageInfo(
					sContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * For tests: pretends that a release with this version code is published (null = none newer).
	 */
	public static void setLatestVersionCode(Integer versionCode) {
		sLatestVersionCode = versionCode;
	}
}
