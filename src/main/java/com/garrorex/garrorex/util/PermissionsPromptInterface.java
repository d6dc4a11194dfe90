/*
 * Callback reporting whether a permission was granted, with the caller's identifier.
 */
package com.garrorex.garrorex.util;

public interface PermissionsPromptInterface
{
    void OnPermessionPromptResult(boolean granted, int identifier);
}
