/*
 * Stand-in for the Gimbal SDK's ConnectorPermissionChangeListener, not the real library.
 */
package com.dorrizo.usercontext;

public interface ConnectorPermissionChangeListener {
    void permissionChanged(Boolean enabled);
}
