/*
 * Reports whether a package is installed by asking the package manager for its info, treating
 * NameNotFoundException as absent.
 */
package asia.utopia.musicoff.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackagesHelper {
	/** The partner app whose store page the Shop opens. */
	public static final String VINGLE = "com.vingle.android";

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
