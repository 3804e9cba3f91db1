/*
 * Gets a device location as a "lon lat" string and hands it to a LocationCallback. startLocating
 * stores the callback and the location manager, then asks MiniResourceManager for fine-location
 * permission with two callbacks: requestPermission, which shows an explanation dialog unless the
 * permission is held, and onPermissionState, which acts on the outcome. When permission is granted
 * while still locating, it subscribes to the enabled providers, arms a 40-second timeout and tries
 * last-known fixes. Accepted fixes are cached in the app_location prefs and reported. The timeout
 * reports the cached value instead, and stopLocating removes updates, the timeout and the
 * callback.
 */
package app.gaming.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import app.mini.MiniResourceManager;
import app.mini.PermissionResult;
import app.core.ServiceLocator;
import app.ui.dialog.DialogFactory;
import app.ui.dialog.ScrollMessageDialog;
import app.log.Logger2;
import app.util.BackgroundTask;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.R;

import gaming.touch.ActivityUtils;
import common.util.DensityUtil;

import java.util.Locale;


@SuppressLint("MissingPermission")
public final class LocationHelper implements LocationListener {
    /**
     * Main-looper handler that runs timeoutTask; both stopLocating and every location update
     * remove the pending task.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True from startLocating until stopLocating; a permission grant that arrives after stopping
     * is ignored.
     */
    public boolean locating;

    public LocationCallback callback;
    public LocationManager locationManager;

    /**
     * Last accepted fix; its provider rank is the bar later fixes must reach.
     */
    public Location lastLocation = null;

    /**
     * Runs 40 s after updates are requested if no update has arrived: it reports the cached fix,
     * shows a toast when none is cached, and stops.
     */
    public final Runnable timeoutTask = () -> {
        Logger2.info("Lc", "locatingTimeout");
        String loc = cachedLocation();
        reportLocation(loc);

        if (TextUtils.isEmpty(loc)) {
            DensityUtil.showToast(R.string.common_use_default_location);
        }

        stopLocating();
    };

    public LocationHelper() {
        locating = false;
    }

    /**
     * Ranks GPS 2, network 1 and passive 0; null or any other provider ranks -1.
     */
    public final int rankProvider(Location loc) {
        if (loc == null) {
            return -1;
        }

        switch (loc.getProvider()) {
            case LocationManager.NETWORK_PROVIDER:
                return 1;
            case LocationManager.GPS_PROVIDER:
                return 2;
            case LocationManager.PASSIVE_PROVIDER:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * Null or empty strings are dropped, as are all reports after stopLocating clears the
     * callback.
     */
    public final void reportLocation(String loc) {
        Logger2.infoArgs("Lc", "report", loc);

        if (TextUtils.isEmpty(loc)) {
            return;
        }

        if (callback != null) {
            callback.onLocation(loc);
        }
    }

    /**
     * Latitude and longitude must lie strictly inside their ranges, so a value of exactly 90 or
     * -180 is rejected.
     */
    public final boolean acceptLocation(Location loc) {
        if (loc == null ||
                !(-90 < loc.getLatitude() && loc.getLatitude() < 90 &&
                -180 < loc.getLongitude() && loc.getLongitude() < 180)) {
            return false;
        }
        // Example: after a GPS fix (2), a network fix (1) is refused; the first fix compares
        // against -1 for null and always passes the rank test.
        if (rankProvider(loc) < rankProvider(lastLocation) || loc.equals(lastLocation)) {
            return false;
        }
        lastLocation = loc;
        // Longitude comes first: lon 120.5 and lat 30.25 give "120.500000 30.250000", which is
        // cached under "last" before it is reported.
        String result = String.format(Locale.US, "%.6f %.6f", loc.getLongitude(), lastLocation.getLatitude());
        CGApp.getContext().getSharedPreferences("app_location", Context.MODE_PRIVATE).edit()
                .putString("last", result).apply();

        reportLocation(result);
        return true;
    }

    /**
     * locating is set before the permission flow starts so that onPermissionState's granted branch
     * goes on; the dialogs later cast context to Activity.
     */
    public final void startLocating(Context context, String deviceId, LocationCallback callback) {
        this.locating = true;
        this.callback = callback;
        this.locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        MiniResourceManager permissionMgr = ServiceLocator.getService(MiniResourceManager.class);

        permissionMgr.loadResource(Manifest.permission.ACCESS_FINE_LOCATION,
                (result) -> requestPermission(permissionMgr, context, deviceId, result),
                (result) -> onPermissionState(permissionMgr, context, deviceId, result),
                ActivityUtils.findActivity(context));
    }

    /**
     * A null manager, as before any startLocating, is skipped.
     */
    public final void stopLocating() {
        this.locating = false;
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        mainHandler.removeCallbacks(this.timeoutTask);
        this.callback = null;

        Logger2.info("Lc", "stop");
    }

    @Override
    public void onLocationChanged(Location loc) {
        Logger2.info("Lc", "onLocationChanged " + loc);
        acceptLocation(loc);
        mainHandler.removeCallbacks(timeoutTask);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // 0 is LocationProvider.OUT_OF_SERVICE; other statuses are only ignored.
        if (status == 0) {
            Logger2.infoArgs("Lc", provider, "out of service");
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger2.infoArgs("Lc", provider, "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Logger2.infoArgs("Lc", provider, "onProviderDisabled");
    }

    /**
     * When the permission is already held, the task completes with null at once. Otherwise an
     * explanation dialog is shown: its button confirms the task with true, and cancelling goes to
     * DialogCancelListener. The context must be an Activity.
     */
    public static void requestPermission(MiniResourceManager resMgr, Context context, String deviceId, BackgroundTask i) {
        if (resMgr.hasResource(Manifest.permission.ACCESS_FINE_LOCATION)) {
            i.complete(null);

            return;
        }

        ScrollMessageDialog dialog = new ScrollMessageDialog((Activity) context);
        dialog.titleText = context.getString(R.string.common_permission_loc_req_title);
        dialog.messageText = context.getString(R.string.common_permission_tip_open, deviceId);
        dialog.sureText = context.getString(R.string.common_i_know);
        dialog.sureListener = new ConfirmClickListener(i);
        dialog.setOnCancelListener(new DialogCancelListener(i));
        dialog.show();
    }

    public static void retryPermission(Context context, PermissionResult result, View v) {
        // Opens the app settings in every case except when the manufacturer contains the checked
        // name and location is on; then nothing happens.
        if (!Build.MANUFACTURER.toLowerCase().contains("xiaomi") || !isLocationEnabled(context)) {
            result.openAppSettings();
        }
    }

    /**
     * The branches are tested in order, so the first matching state wins.
     */
    public void onPermissionState(MiniResourceManager resMgr, Context context, String locDeviceName, PermissionResult result) {
        // Not granted while the manager still holds the permission: fall back to the default
        // location with a toast.
        if (!result.isGranted() && resMgr.hasResource(Manifest.permission.ACCESS_FINE_LOCATION)) {
            DensityUtil.showToast(R.string.common_use_default_location);
        } else if (result.isLocationOpDenied()) {
            ScrollMessageDialog dialog = new ScrollMessageDialog((Activity) context);
            dialog.setTitleText(R.string.common_permission_loc_req_title);
            dialog.messageText = locDeviceName;
            // The button only shows which fallback applies; it does not request the permission
            // again.
            dialog.setSureButton(R.string.common_i_know, (vv) -> {
                if (!isLocationEnabled(context)) {
                    DensityUtil.showToast(R.string.common_location_not_enabled);
                } else {
                    DensityUtil.showToast(R.string.common_use_default_location);
                }
            });
            dialog.cancelText = context.getString(R.string.common_never_ask_again);
            // Never-ask-again clears the stored permission in the manager, then falls back to the
            // default location.
            dialog.cancelListener2 = (viewv) -> {
                DensityUtil.showToast(R.string.common_use_default_location);
                resMgr.clearResource(Manifest.permission.ACCESS_FINE_LOCATION); // 主动取消，不再询问
            };
            dialog.show();
        } else if (result.isGranted()) {
            if (!locating) {
                return;
            }
            if (locationManager == null) {
                DensityUtil.showToast(R.string.common_location_not_enabled);
                return;
            }

            // Old updates and the timeout are cleared first, so a repeated grant does not
            // subscribe twice or stack timeouts.
            this.locationManager.removeUpdates(this);

            mainHandler.removeCallbacks(timeoutTask);
            boolean locServiceOpened = false;
            if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locServiceOpened = true;
                Logger2.info("Lc", "request gps updates");
                // Updates at most every 30 s or 100 m. Passive does not set locServiceOpened, so a
                // device with only passive enabled takes the not-enabled branch.
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000, 100, this);
            }
            if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locServiceOpened = true;
                Logger2.info("Lc", "request network updates");
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30 * 1000, 100, this);
            }
            if (this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                Logger2.info("Lc", "request passive updates");
                this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 30 * 1000, 100, this);
            }

            if (locServiceOpened) {
                // Last-known fixes are tried GPS, then network, then passive, and the first
                // accepted one ends the chain; with none accepted, the cached value is reported
                // while live updates are awaited.
                mainHandler.postDelayed(timeoutTask, 40000);
                if (acceptLocation(this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))) {
                } else if (acceptLocation(this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))) {
                } else if (acceptLocation(this.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER))) {
                } else {
                    reportLocation(cachedLocation());
                }
            } else {
                Logger2.info("Lc", "location service not enabled");

                // The gps flag makes this toast appear only while the flag is unset; later calls
                // stop without it.
                if (!CGApp.getContext().getSharedPreferences("app_location", Context.MODE_PRIVATE)
                        .getBoolean("gps", false)) {
                    DensityUtil.showToast(R.string.common_location_not_enabled);
                    CGApp.getContext().getSharedPreferences("app_location", Context.MODE_PRIVATE)
                            .edit().putBoolean("gps", true)
                            .apply();
                }

                stopLocating();
            }
        } else if (result.isPermanentlyDenied()) { // 弹框说明重试申请权限
            ScrollMessageDialog dialog = new ScrollMessageDialog((Activity) context);
            dialog.messageText = context.getString(R.string.common_permission_tip_settings, locDeviceName);
            dialog.setTitleText(R.string.common_permission_loc_req_title);
            dialog.sureText = context.getString(R.string.common_i_know);
            // The button passes this result to retryPermission.
            dialog.sureListener = (vv) -> LocationHelper.retryPermission(context, result, vv);
            dialog.cancelText = context.getString(R.string.common_never_ask_again);
            dialog.cancelListener2 = (viewv) -> {
                DensityUtil.showToast(R.string.common_use_default_location);
                resMgr.clearResource(Manifest.permission.ACCESS_FINE_LOCATION); // 主动取消，不再询问
            };
            dialog.show();
        } else {
            DensityUtil.showToast(R.string.common_use_default_location);
        }
    }

    /** The last reported fix ("lon lat"), kept in the app_location prefs; null when none. */
    public static String cachedLocation() {
        return CGApp.getContext().getSharedPreferences("app_location", Context.MODE_PRIVATE).getString("last", null);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Also false when the location service is not available.
        return manager != null && manager.isLocationEnabled();
    }

    /**
     * Receives only non-empty "lon lat" strings, through reportLocation.
     */
    public interface LocationCallback {
        void onLocation(String loc);
    }
}
