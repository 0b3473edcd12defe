/*
 * Holds one vibration flag in a static field and saves it through a RecordStoreSaver under the
 * name vibrator.conf as a single boolean.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.RecordSerializable;
import sk.minotra.storage.RecordStoreSaver;

public final class VibratorSettings implements RecordSerializable {
	private static boolean vibrationEnabled = true;

	private RecordStoreSaver config;

	public VibratorSettings() {
		config = new RecordStoreSaver("vibrator.conf", this);

		// If loading fails, the flag is reset to true and saved, so a record exists for the next
		// run.
		if (!config.load()) {
			vibrationEnabled = true;
			config.save();
		}
	}

	@Override
	public final void readFrom(DataInputStream stream) throws IOException {
		// This must read exactly what writeTo writes: one boolean.
		vibrationEnabled = stream.readBoolean();
	}

	@Override
	public final void writeTo(DataOutputStream stream) throws IOException {
		stream.writeBoolean(vibrationEnabled);
	}
}
