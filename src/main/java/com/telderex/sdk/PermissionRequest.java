/*
 * Keeps the requested permissions as the array passed in, not a copy; subclasses answer through
 * grand and deny.
 */
package com.telderex.sdk;

/** A runtime-permission request the cloud game made; answered with the granted and denied parts. */
public abstract class PermissionRequest {
    private final String[] permissions;

    public PermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public abstract void grand(String[] granted);

    public abstract void deny(String[] denied);
}
