/*
 * Declares what every wireless message has in common: its address, which can be set, and its
 * timestamp.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {

	public String getAddress();

	public void setAddress(String addr);

	public Date getTimestamp();
}
