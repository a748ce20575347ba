package app.media;

import android.Manifest;

/**
 * Permissions checked through PermissionUtils.hasPermission; toString gives the manifest name.
 */
public class PermissionConstants {
    public enum Permission {
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        private final String name;

        Permission(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
