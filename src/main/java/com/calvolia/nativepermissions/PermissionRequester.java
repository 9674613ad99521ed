/*
 * Reads the static String array RUNTIME_PERMISSIONS from the app's BuildConfig class by reflection
 * and passes each entry, in array order, to the proxy.
 */
package com.calvolia.nativepermissions;

import android.util.Log;

import java.lang.reflect.Field;

public class PermissionRequester {
	
	private static final String TAG = "PermissionRequester";
	
    public void requestAllPermissions(String fullAppName, PermissionProxy proxy) {
		
		Log.i(TAG, "Assigned proxy.");
		
		// A missing class or field, or a value that is not a String array, is printed and no
		// permission is requested. An exception partway through stops the rest.
		try {
			
			Class<?> buildConfig = Class.forName(fullAppName + ".BuildConfig");
			Field permissionsField = buildConfig.getField("RUNTIME_PERMISSIONS");
			Object permissions = permissionsField.get(null); //"null" works for static typed fields, otherwise an instance is needed
			String[] castedPermissions = (String[])permissions;
			for(String permission : castedPermissions) {
				proxy.RequestPermission(permission);
			}
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }
}
