/*
 * Tests the javax.microedition.location API and the mposition connection, both running on
 * Android's LocationManager under Robolectric. Setup grants the location permissions and enables
 * the GPS and network providers. A fix is pushed through ShadowLocationManager once the code
 * registers a listener. The main looper is then idled so that callbacks posted to it run. A
 * shadowed Geocoder returns one fixed address, so reverse lookups give a known street and city.
 */
package com.lannonia.droidbridge.device.android.location;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;

import com.lannonia.droidbridge.app.MIDLetManager;
import com.lannonia.droidbridge.iden.position.AndroidAggregatePosition;
import com.lannonia.droidbridge.MidpTestRunner;
import com.lannonia.droidbridge.device.FakeCallStart;
import com.motorola.iden.position.AggregatePosition;
import com.motorola.iden.position.Position2D;
import com.motorola.iden.position.PositionConnection;

import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connector;
import javax.microedition.location.AddressInfo;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(MidpTestRunner.class)
@Config(shadows = LocationTest.GeocoderShadow.class)
public class LocationTest {

	/** The geocoder of the host: every location lies at one address, but (0, 0) at sea has none. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			if (latitude == 0 && longitude == 0)
				return null;
			Address address = new Address(Locale.US);
			address.setThoroughfare("Main Street");
			// The house number and the street are joined into the STREET field as "12 Main
			// Street".
			address.setSubThoroughfare("12");
			address.setLocality("Springfield");
			return List.of(address);
		}
	}

	private ShadowLocationManager mLocations;

	@Rule
	public final FakeCallStart mStart = new FakeCallStart();

	@Before
	public void start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Uses the LocationManager of the activity the rule started. The mposition test separately
		// sets up the application's LocationManager.
		mLocations = locations(MIDLetManager.getInstance().getActivity());
	}

	private static ShadowLocationManager locations(Context context) {
		ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		locations.setLocationEnabled(true);
		locations.setProviderEnabled(GPS_PROVIDER, true);
		locations.setProviderEnabled(NETWORK_PROVIDER, true);
		return locations;
	}

	/**
	 * Every field is set so the unit conversions can be checked. The time is now, so the fix is
	 * current.
	 */
	private static android.location.Location fix(String provider, double latitude, double longitude) {
		android.location.Location fix = new android.location.Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAltitude(140.4);
		fix.setAccuracy(12.5f);
		fix.setSpeed(10);
		fix.setBearing(89.6f);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	// runs the main looper, where Display.callSerially delivers, until the condition holds
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 10 seconds, after which the assertion fails with "timed out". Each round
		// idles the main looper so queued callbacks run, then sleeps 20 ms so other threads can
		// progress.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	// pushes a fix once a provider is listened to
	private void pushWhenListened(String provider, android.location.Location fix) throws Exception {
		// Waiting first means the fix reaches a registered listener instead of arriving before one
		// exists.
		waitFor(() -> !mLocations.getLocationUpdateListeners(provider).isEmpty());
		mLocations.simulateLocation(provider, fix);
	}

	@Test
	public void getLocationReturnsThePushedFix() throws Exception {
		Criteria criteria = new Criteria();
		criteria.setHorizontalAccuracy(50);
		LocationProvider provider = LocationProvider.getInstance(criteria);
		// Before any fix has come, the provider reports TEMPORARILY_UNAVAILABLE.
		assertEquals(LocationProvider.TEMPORARILY_UNAVAILABLE, provider.getState());
		// getLocation blocks, so it runs on its own thread while this thread pushes the fix and
		// idles the looper; -1 asks for the default timeout.
		Future<Location> pending = Executors.newSingleThreadExecutor().submit(() -> provider.getLocation(-1));
		android.location.Location fix = fix(GPS_PROVIDER, 48.15, 17.11);
		pushWhenListened(GPS_PROVIDER, fix);
		Location location = pending.get(10, TimeUnit.SECONDS);

		assertTrue(location.isValid());
		QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
		assertEquals(48.15, coordinates.getLatitude(), 1e-9);
		assertEquals(17.11, coordinates.getLongitude(), 1e-9);
		// The tolerance covers the altitude being narrowed from double to float.
		assertEquals(140.4f, coordinates.getAltitude(), 1e-3);
		assertEquals(12.5f, coordinates.getHorizontalAccuracy(), 0);
		assertEquals(10f, location.getSpeed(), 0);
		assertEquals(89.6f, location.getCourse(), 0);
		assertEquals(fix.getTime(), location.getTimestamp());
		assertEquals(1, location.getLocationMethod() & 1); // satellite
		assertEquals("12 Main Street", location.getAddressInfo().getField(AddressInfo.STREET));
		assertEquals("Springfield", location.getAddressInfo().getField(AddressInfo.CITY));
		// A delivered fix moves the state to AVAILABLE.
		assertEquals(LocationProvider.AVAILABLE, provider.getState());
	}

	@Test
	public void noAddressAtSea() {
		// The geocoder shadow returns null at (0, 0), so getAddressInfo gives null.
		assertNull(new AndroidLocation(null, fix(GPS_PROVIDER, 0, 0)).getAddressInfo());
	}

	@Test
	public void listenerGetsUpdatesAndStateChanges() throws Exception {
		// The arguments after the listener ask for a 1-second interval and the default timeout and
		// maximum age.
		LocationProvider provider = LocationProvider.getInstance(new Criteria());
		// Listener callbacks add to this list from another thread while waitFor reads it, hence a
		// copy-on-write list.
		List<Object> events = new CopyOnWriteArrayList<Object>();
		provider.setLocationListener(new LocationListener() {
			public void locationUpdated(LocationProvider p, Location location) {
				events.add(location);
			}

			public void providerStateChanged(LocationProvider p, int newState) {
				events.add(newState);
			}
		}, 1, -1, -1);
		waitFor(() -> !events.isEmpty());
		// The first event is a Location that is not valid, delivered before any fix exists.
		assertFalse("no fix yet", ((Location) events.get(0)).isValid());

		events.clear();
		// Both providers get a fix at (1, 2). The wait then needs both an AVAILABLE state change
		// and a valid location, in any order.
		for (String name : new String[] { GPS_PROVIDER, NETWORK_PROVIDER })
			mLocations.simulateLocation(name, fix(name, 1, 2));
		waitFor(() -> events.contains(LocationProvider.AVAILABLE)
				&& events.stream().anyMatch(e -> e instanceof Location && ((Location) e).isValid()));

		// With both providers disabled, the state must change to OUT_OF_SERVICE.
		for (String name : new String[] { GPS_PROVIDER, NETWORK_PROVIDER })
			mLocations.setProviderEnabled(name, false);
		waitFor(() -> events.contains(LocationProvider.OUT_OF_SERVICE));
		// A null listener removes the current one and stops the updates.
		provider.setLocationListener(null, -1, -1, -1);
	}

	@Test
	public void resetInterruptsGetLocation() throws Exception {
		LocationProvider provider = LocationProvider.getInstance(null);
		// The 30-second timeout is far longer than the 5-second get, so only reset can end the
		// call in time.
		Future<Location> pending = Executors.newSingleThreadExecutor().submit(() -> provider.getLocation(30));
		// Waiting for a registered listener ensures that reset interrupts a getLocation that is
		// really waiting.
		waitFor(() -> !mLocations.getLocationUpdateListeners().isEmpty());
		provider.reset();
		try {
			pending.get(5, TimeUnit.SECONDS);
			fail();
		} catch (ExecutionException e) {
			// The Future wraps the InterruptedException from getLocation in an ExecutionException.
			assertTrue(e.getCause() instanceof InterruptedException);
		}
	}

	@Test
	public void noProviderGivesExceptionOrNull() throws Exception {
		// With all three providers disabled, getInstance throws LocationException.
		mLocations.setProviderEnabled(GPS_PROVIDER, false);
		mLocations.setProviderEnabled(NETWORK_PROVIDER, false);
		mLocations.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		try {
			LocationProvider.getInstance(null);
			fail();
		} catch (LocationException expected) {
		}
		mLocations.setProviderEnabled(NETWORK_PROVIDER, true);
		// The network provider comes back with coarse accuracy and no altitude support. A criteria
		// that requires altitude then gets null, not an exception.
		mLocations.setProviderProperties(NETWORK_PROVIDER, new ShadowLocationManager.ProviderProperties(
				true, false, false, false, false, false, false, android.location.Criteria.POWER_LOW,
				android.location.Criteria.ACCURACY_COARSE));
		Criteria altitude = new Criteria();
		altitude.setAltitudeRequired(true);
		assertNull(LocationProvider.getInstance(altitude));
	}

	@Test
	public void disabledForcedProviderFallsBackAndNoFixTimesOut() throws Exception {
		Properties props = new Properties();
		// With force_location_provider set, a 10 m criteria still gets a provider even though GPS
		// is off. No fix is ever pushed, so getLocation(1) ends in LocationException after its
		// 1-second timeout.
		props.setProperty("force_location_provider", "true");
		MIDLetManager.getInstance().getMIDletPreferences().loadFromProperties(props);
		mLocations.setProviderEnabled(GPS_PROVIDER, false);
		Criteria fine = new Criteria();
		fine.setHorizontalAccuracy(10);
		LocationProvider provider = LocationProvider.getInstance(fine);
		try {
			provider.getLocation(1);
			fail("no fix came");
		} catch (LocationException expected) {
		}
	}

	@Test
	public void mpositionConnectionGivesTheFix() throws Exception {
		// The mposition connection is tested on the application context's LocationManager, so that
		// manager's providers are enabled here. The fix is pushed before getPosition is called.
		ShadowLocationManager appLocations = locations(RuntimeEnvironment.getApplication());
		PositionConnection connection = (PositionConnection) Connector.open("mposition:delay=low");
		appLocations.simulateLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 48.5, -17.25));
		AggregatePosition position = connection.getPosition();
		assertEquals(PositionConnection.POSITION_RESPONSE_OK, connection.getStatus());
		// 48.5 degrees times 6,000,000 gives 291,000,000, and -17.25 gives -103,500,000. The 12.5
		// m accuracy times 1000 gives 12500.
		assertEquals(291000000, position.getLatitude());
		assertEquals(-103500000, position.getLongitude());
		assertEquals(12500, position.getLatLonAccuracy());
		connection.close();
		// After close, getPosition returns null and the status is POSITION_RESPONSE_ERROR.
		assertNull(connection.getPosition());
		assertEquals(PositionConnection.POSITION_RESPONSE_ERROR, connection.getStatus());
	}

	@Test
	public void aggregatePositionConvertsUnits() {
		AndroidAggregatePosition gps = new AndroidAggregatePosition(fix(GPS_PROVIDER, 48.5, -17.25));
		assertEquals(36, gps.getSpeed()); // km/h from 10 m/s
		// A bearing of 89.6 becomes 90 and an altitude of 140.4 becomes 140.
		assertEquals(90, gps.getTravelDirection());
		assertEquals(140, gps.getAltitude());
		// 48.5 degrees north is 48 degrees 30 minutes, marked N. -17.25 is west, W, at 17 degrees
		// 15 minutes 0 seconds. DEGREES keeps the decimal 48.5.
		assertEquals("N 48 30", gps.getLatitude(Position2D.DEG_MIN));
		assertEquals("W 17 15 0", gps.getLongitude(Position2D.DEG_MIN_SEC));
		assertEquals("N 48.5", gps.getLatitude(Position2D.DEGREES));
		// A GPS fix has no serving cell position. A network fix is the reverse: it has no lat/lon
		// accuracy, and its serving cell latitude holds 48.5 times 6,000,000.
		assertEquals(Position2D.UNAVAILABLE, gps.getServingCellLatitude());

		AndroidAggregatePosition cell = new AndroidAggregatePosition(fix(NETWORK_PROVIDER, 48.5, -17.25));
		assertEquals(Position2D.UNAVAILABLE, cell.getLatLonAccuracy());
		assertEquals(291000000, cell.getServingCellLatitude());
	}
}
