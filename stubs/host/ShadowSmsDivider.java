/*
 * Host stand-in, not project code: a Robolectric shadow of android.telephony.SmsManager for the
 * tests. Robolectric's own SmsManager shadow (kept: this one extends it) records what is sent, but
 * divideMessage first asks the telephony service for a subscription and on the host throws "Sms is
 * not supported". This one splits the text with the platform's own SMS fragmenter, which needs no
 * service, as the device does. Use: @Config(shadows = ShadowSmsDivider.class).
 */
package host;

import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowSmsDivider extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        return SmsMessage.fragmentText(text);
    }
}
