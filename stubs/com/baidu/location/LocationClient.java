// Stand-in for the Baidu location SDK's LocationClient: start() delivers one network fix (type 161) for the
// configured city on the main thread, or a failed fix (type 62, no city) when no city is configured.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	/** The city this device is "in"; empty means no fix can be had. */
	public static String city = System.getProperty("location.city", "贵阳市");

	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable deliver = new Runnable() {
		public void run() {
			BDLocation location = city == null || city.length() == 0 ? new BDLocation(62, null) : new BDLocation(161, city);
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is neither kept nor used in this stub, while Baidu's client needs it to run its
	 * location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}
}
