/*
 * Exposes the maps-receive permission name as a constant string.
 */
package com.elbero.version5.Adata;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.elbero.version5.Adata.permission.MAPS_RECEIVE";
    }
}
