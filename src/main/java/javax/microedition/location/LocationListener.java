/*
 * Callback that receives new fixes and state changes from a provider.
 */
package javax.microedition.location;

public interface LocationListener
{
	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
