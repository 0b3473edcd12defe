/*
 * Holds the numeric codes MidiToneGenerator writes into a standard MIDI file: the chunk ids packed
 * big-endian into ints, header formats, status nibbles, meta-event types, controller numbers and
 * program numbers.
 */
package com.lannonia.droidbridge.device.android.media;

public class MidiConstants {

	/* header chunk id "MThd" */
	public static final int MIDI_HEADER_MAGIC = ('M' << 24) + ('T' << 16)
			+ ('h' << 8) + 'd';

	/* track chunk id "MTrk" */
	public static final int MIDI_TRACK_HEADER_MAGIC = ('M' << 24) + ('T' << 16)
			+ ('r' << 8) + 'k';

	/* midi formats */
	public static final int MIDI_FORMAT_SINGLE_TRACK = 0;
	/**
	 * Formats 1 and 2 hold several tracks; MidiToneGenerator always writes format 0 with one
	 * track.
	 */
	public static final int MIDI_FORMAT_MULTI_TRACK_SYNC = 1;
	public static final int MIDI_FORMAT_MULTI_TRACK_ASYNC = 2;

	/* high nibble of midi commands */
	public static final int MIDI_COMMAND_NOTE_OFF = 0x80;
	/**
	 * Status values have a zero low nibble so a channel 0-15 can be ORed in; a note-on with
	 * velocity 0 serves as the note-off.
	 */
	public static final int MIDI_COMMAND_NOTE_ON = 0x90;
	public static final int MIDI_COMMAND_CONTROL_CHANGE = 0xB0;
	public static final int MIDI_COMMAND_PROGRAM_CHANGE = 0xC0;

	/* meta event types */
	public static final int MIDI_META_EVENT = 0xff;
	public static final int MIDI_META_EVENT_SET_TEMPO = 0x51;
	public static final int MIDI_META_EVENT_TIME_SIGNATURE = 0x58;
	public static final int MIDI_META_EVENT_END_OF_TRACK = 0x2f;

	/* controller types */
	public static final int MIDI_CONTROLLER_MOD_WHEEL = 1;
	/**
	 * Controller numbers go out as the first data byte of a control-change message.
	 */
	public static final int MIDI_CONTROLLER_VOLUME = 7;
	public static final int MIDI_CONTROLLER_PAN = 10;
	public static final int MIDI_CONTROLLER_EXPRESSION = 11;
	public static final int MIDI_CONTROLLER_HOLD_PEDAL = 64;
	public static final int MIDI_CONTROLLER_EFFECTS_LEVEL = 91;
	public static final int MIDI_CONTROLLER_CHORUS_LEVEL = 93;

	/* program change types */
	public static final int MIDI_INSTRUMENT_PIANO = 0;
	public static final int MIDI_INSTRUMENT_HARMONICA = 22;
	public static final int MIDI_INSTRUMENT_TRUMPET = 56;
}
