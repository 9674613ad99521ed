/*
 * Asks for the single permission given by its name.
 */
package com.calvolia.nativepermissions;

public interface PermissionProxy {
    public void RequestPermission(String permission);
}
