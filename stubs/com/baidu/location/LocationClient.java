/* Stand-in for the Baidu location SDK (com.baidu.location): LocationClient, over Android's LocationManager and Geocoder. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each start() delivers one BDLocation to the registered listeners, posted to the main thread (unless stop() comes
 * first): Android's newest last known location of any provider (TypeGpsLocation from the GPS provider, else
 * TypeNetWorkLocation) with province/city/district from android.location.Geocoder when it answers (and the option
 * asks for the address); with no known location, a BDLocation of type TypeNetWorkException.
 */
public class LocationClient {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Geocoder geocoder;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		final BDLocation location = locate();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		Location last = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				try {
					Location l = manager.getLastKnownLocation(provider);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				} catch (SecurityException e) {
					// no permission for this provider
				} catch (IllegalArgumentException e) {
					// provider gone
				}
			}
		}
		if (last == null) {
			return new BDLocation(BDLocation.TypeNetWorkException);
		}
		BDLocation location = new BDLocation(LocationManager.GPS_PROVIDER.equals(last.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		location.latitude = last.getLatitude();
		location.longitude = last.getLongitude();
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				if (geocoder == null) {
					geocoder = new Geocoder(context, Locale.getDefault());
				}
				@SuppressWarnings("deprecation")
				List<Address> found = geocoder.getFromLocation(location.latitude, location.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					location.province = a.getAdminArea();
					location.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
					location.district = a.getSubLocality();
				}
			} catch (Exception e) {
				// no address: the names stay null
			}
		}
		return location;
	}
}
