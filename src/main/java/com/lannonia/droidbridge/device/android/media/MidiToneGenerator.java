/*
 * Builds a one-track standard MIDI file in memory from notes, pauses, and controller, program and
 * meta events. Each event is appended as a delta time plus its bytes to mOut through mDout;
 * getMIDIFileBytes wraps a copy of that body with the file header, the track header and an
 * end-of-track event, so it can be called more than once. The first event written, of any kind,
 * triggers addMIDISetup, which writes volume, controller defaults, tempo and time signature, so
 * setInitialVolume and setInitialTempo reach the file only if called before it. mLastCommand
 * carries running status between events, and mDeltaAddition carries pauses into the next delta
 * time.
 */
package com.lannonia.droidbridge.device.android.media;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MidiToneGenerator {
	private static final int DEFAULT_VOLUME = 127;
	private static final int DEFAULT_VELOCITY = 127;
	private static final int DEFAULT_CHANNEL = 0;
	private static final int TICKS_PER_QUARTER_NOTE_DEFAULT = 96;
	private static final int DEFAULT_TEMPO = 500000;

	/**
	 * Last status byte written; an equal status is omitted (running status), and 0 forces the next
	 * channel message to write its status.
	 */
	private int mLastCommand = 0;
	private int mTicksPerQuarterNote = TICKS_PER_QUARTER_NOTE_DEFAULT;
	private int mTempo = DEFAULT_TEMPO;
	private int mVelocity = DEFAULT_VELOCITY;
	private int mVolume = DEFAULT_VOLUME;

	private ByteArrayOutputStream mOut;
	private DataOutputStream mDout;
	/**
	 * Set on first entry to addMIDISetup so the setup is written once and its own event calls do
	 * not recurse.
	 */
	private boolean mAddedSetup;
	private int mDeltaAddition;

	public MidiToneGenerator() {
		mOut = new ByteArrayOutputStream(128);
		mDout = new DataOutputStream(mOut);
	}

	public byte[] getMIDIFileBytes() {
		ByteArrayOutputStream final_out = null;
		byte[] trackBytes = null;
		try {
			trackBytes = mOut.toByteArray();
			// The extra 26 bytes are 14 of file header, 8 of track header and 4 of end-of-track
			// event.
			final_out = new ByteArrayOutputStream(trackBytes.length + 26);
			DataOutputStream out = new DataOutputStream(final_out);
			addMIDIHeader(out);
			// The track length counts the 4-byte end-of-track event appended after the body.
			addTrackHeader(out, trackBytes.length + 4);
			out.write(trackBytes);
			addEndOfTrack(out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return final_out.toByteArray();
	}

	public void setInitialTempo(int value) {
		mTempo = value;
	}

	public void setInitialVolume(int value) {
		mVolume = value;
	}

	public void setTicksPerQuarterNote(int value) {
		mTicksPerQuarterNote = value;
	}

	public void setVelocity(int value) {
		mVelocity = value;
	}

	public void addNote(int channel, int note, int velocity, int delay,
			int duration) {
		addMIDISetup();
		writeDeltaTime(delay);
		writeTwoByteCommand(MidiConstants.MIDI_COMMAND_NOTE_ON, channel, note,
				velocity);
		// The note ends with a note-on at velocity 0, which keeps the same status, so running
		// status writes only the two data bytes.
		writeDeltaTime(duration);
		writeTwoByteCommand(MidiConstants.MIDI_COMMAND_NOTE_ON, channel, note,
				0);
	}

	public void addNoteDefault(int note, int duration) {
		int dt = getDeltaTimeFromMillseconds(duration);
		addNote(DEFAULT_CHANNEL, note, mVelocity, 0, dt);
	}

	public void addNoteDefaultWithTicks(int note, int duration) {
		addNote(DEFAULT_CHANNEL, note, mVelocity, 0, duration);
	}

	public void addPause(int duration) {
		// Writes nothing; the ticks are added to the delta time of the next event written.
		mDeltaAddition += duration;
	}

	public void addControlChange(int channel, int controller, int value) {
		addMIDISetup();
		writeDeltaTime(0);
		writeTwoByteCommand(MidiConstants.MIDI_COMMAND_CONTROL_CHANGE, channel,
				controller, value);
	}

	public void addProgramChange(int channel, int program) {
		addMIDISetup();
		writeDeltaTime(0);
		writeByteCommand(MidiConstants.MIDI_COMMAND_PROGRAM_CHANGE, channel,
				program);
	}

	public void setTempo(int units) {
		try {
			addMIDISetup();
			writeDeltaTime(0);
			mDout.writeByte(MidiConstants.MIDI_META_EVENT);
			mDout.writeByte(MidiConstants.MIDI_META_EVENT_SET_TEMPO);
			// Meta event FF 51 03, followed by three bytes of microseconds per quarter note.
			mDout.writeByte(3);
			write24BitNumber(mDout, units);
			mTempo = units;
			// A meta event breaks running status, so the next channel message must write its
			// status byte again.
			mLastCommand = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setVolume(int value) {
		addControlChange(DEFAULT_CHANNEL,
				MidiConstants.MIDI_CONTROLLER_VOLUME, value);
		mVolume = value;
	}

	public void setTimeSignature(int numerator, int denominator, int metronome,
			int thirtySecondsPerQuarter) {
		try {
			addMIDISetup();
			writeDeltaTime(0);
			mDout.writeByte(MidiConstants.MIDI_META_EVENT);
			mDout.writeByte(MidiConstants.MIDI_META_EVENT_TIME_SIGNATURE);
			mDout.writeByte(4);
			mDout.writeByte(numerator);
			// addMIDISetup passes 4, 2, 24, 8: the denominator is a power of two, so 2 means
			// quarter notes, giving 4/4.
			mDout.writeByte(denominator);
			mDout.writeByte(metronome);
			mDout.writeByte(thirtySecondsPerQuarter);
			mLastCommand = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setInstrument(int instrumentCode) {
		addProgramChange(DEFAULT_CHANNEL, instrumentCode);
	}

	// private data manipulation
	// errors from stream operations here are only printed

	private void write24BitNumber(DataOutputStream out, int value) {
		// Big-endian low 24 bits; e.g. 500000 is 0x07A120 and is written as 07 A1 20.
		int a = (value >> 16) & 0xFF;
		int b = (value >> 8) & 0xFF;
		int c = value & 0xFF;
		try {
			out.writeByte(a);
			out.writeByte(b);
			out.writeByte(c);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// private function for building MIDI Byte sequences
	private void addMIDIHeader(DataOutputStream out) {
		int length = 6;
		int format = MidiConstants.MIDI_FORMAT_SINGLE_TRACK;
		int numTracks = 1;

		try {
			out.writeInt(MidiConstants.MIDI_HEADER_MAGIC);
			out.writeInt(length);
			out.writeShort(format);
			out.writeShort(numTracks);
			out.writeShort(mTicksPerQuarterNote);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addTrackHeader(DataOutputStream out, int length) {
		try {
			out.writeInt(MidiConstants.MIDI_TRACK_HEADER_MAGIC);
			out.writeInt(length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addMIDISetup() {
		if (!mAddedSetup) {
			// The flag is set before the calls below because each of them calls addMIDISetup again
			// and would otherwise recurse without end.
			mAddedSetup = true;
			int panCenter = 64;
			int expressionFull = 127;
			int modWheelZero = 0;
			int holdPedalOff = 0;
			int effectLevel = 64;
			int chorusZero = 0;
			setVolume(mVolume);
			addControlChange(DEFAULT_CHANNEL,
					MidiConstants.MIDI_CONTROLLER_PAN, panCenter);
			addControlChange(DEFAULT_CHANNEL,
					MidiConstants.MIDI_CONTROLLER_EXPRESSION, expressionFull);
			addControlChange(DEFAULT_CHANNEL,
					MidiConstants.MIDI_CONTROLLER_MOD_WHEEL, modWheelZero);
			addControlChange(DEFAULT_CHANNEL,
					MidiConstants.MIDI_CONTROLLER_HOLD_PEDAL, holdPedalOff);
			addControlChange(DEFAULT_CHANNEL,
					MidiConstants.MIDI_CONTROLLER_EFFECTS_LEVEL, effectLevel);
			addControlChange(DEFAULT_CHANNEL,
					MidiConstants.MIDI_CONTROLLER_CHORUS_LEVEL, chorusZero);
			setTempo(mTempo);
			setTimeSignature(4, 2, 24, 8);
		}
	}

	private void addEndOfTrack(DataOutputStream out) {
		try {
			out.writeByte(0);
			out.writeByte(MidiConstants.MIDI_META_EVENT);
			out.writeByte(MidiConstants.MIDI_META_EVENT_END_OF_TRACK);
			out.writeByte(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes time as a MIDI variable-length number of up to 28 bits: 7-bit groups from high to
	 * low, all but the last with bit 128 set. E.g. 200 gives groups 1 and 72, written as 81 48.
	 */
	private void writeDeltaTime(int time) {
		time += mDeltaAddition;
		mDeltaAddition = 0;

		try {
			int shift = 21;
			boolean started = false;
			for (int ix = 0; ix < 3; ix++) {
				int temp = (time >> shift) & 127;
				shift -= 7;
				// after the first non-zero group, zero groups must be written too
				if (temp != 0 || started) {
					started = true;
					temp += 128;
					mDout.writeByte(temp);
				}
			}
			mDout.writeByte(time & 127);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeByteCommand(int type, int channel, int data) {
		// The channel goes into the low nibble, so it must be 0-15 to keep the command type
		// intact.
		int command = type | channel;

		try {
			if (command != mLastCommand) {
				mDout.writeByte(command);
				mLastCommand = command;
			}
			mDout.writeByte(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeTwoByteCommand(int type, int channel, int data1, int data2) {
		int command = type | channel;

		try {
			if (command != mLastCommand) {
				mDout.writeByte(command);
				mLastCommand = command;
			}
			mDout.writeByte(data1);
			mDout.writeByte(data2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private int getDeltaTimeFromMillseconds(int milliseconds) {
		int micros = milliseconds * 1000;
		// ticks = ms * 1000 * ticksPerQuarter / tempo; e.g. 500 ms at 500000 µs per quarter and 96
		// ticks per quarter gives 96 ticks.
		int result = (micros * mTicksPerQuarterNote) / mTempo;
		return result;
	}
}
