/*
 * Stand-in for androidx.core's ActivityCompat, which no registry here serves. It holds only the
 * members the app calls and hands them on to Android's own Activity and Context methods.
 */
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
