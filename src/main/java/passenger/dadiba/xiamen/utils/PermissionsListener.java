/*
 * Two-method callback: onGranted takes nothing, and onDenied receives a String array.
 */
package passenger.dadiba.xiamen.utils;

public interface PermissionsListener {

    void onGranted();

    void onDenied(String[] per);

}
