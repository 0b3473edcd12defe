/*
 * Converts a byte-coded tone sequence into MIDI file bytes through a fresh MidiToneGenerator per
 * call. convertToneSequence checks the two-byte version header, then reads top-level codes: block
 * definitions, resolution and tempo changes, and note, repeat, volume and play-block events. A
 * block's events are validated when it is defined, and only its offset and size are kept; each
 * PLAY_BLOCK replays those bytes from mSequenceBytes. Each added note also adds its length in
 * milliseconds to mTotalLength, read through getTotalLength after conversion. Bad input raises
 * IllegalArgumentException.
 */
package com.lannonia.droidbridge.device.android.media;

import com.lannonia.droidbridge.common.PositionedInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ToneSequenceParser {
	
	private static final int MIN_MULTIPLIER = 2;
	private static final int MAX_MULTIPLIER = 127;
	private static final int MIN_BLOCK_NUM = 0;
	private static final int MAX_BLOCK_NUM = 127;
	private static final int MAX_BLOCKS = MAX_BLOCK_NUM + 1;
	private static final int MIN_RESOLUTION = 1;
	private static final int MAX_RESOLUTION = 127;	
	private static final int MIN_TEMPO = 5;
	private static final int MAX_TEMPO = 127;	
	private static final int MIN_NOTE = 0;
	private static final int MAX_NOTE = 127;	
	private static final int MIN_DURATION = 1;
	private static final int MAX_DURATION = 127;	
	private static final int MIN_VOLUME = 0;
	private static final int MAX_VOLUME = 100;
	
	/* tone sequence event codes */
	private static final int PLAY_BLOCK = 249;
	private static final int SET_VOLUME = 248;
	private static final int REPEAT = 247;	
	private static final int BLOCK_END = 250;
	private static final int BLOCK_START = 251;
	private static final int RESOLUTION = 252;
	private static final int TEMPO = 253;
	private static final int VERSION = 254;
	private static final int SILENCE = 255;

    private static final int TICKS_PER_QUARTER_NOTE = 128;
    
	private MidiToneGenerator mGenerator;
	private byte[] mSequenceBytes;
	private int mTotalLength;
	/**
	 * Offset of each block's first event, indexed by block number; 0 marks a block not yet
	 * defined.
	 */
	private int[] mBlocksStart;
	private int[] mBlocksSize;
	private int mTempo;
	/**
	 * Durations are fractions of a whole note with this denominator: ticks = dur * 4 * 128 /
	 * mResolution.
	 */
	private int mResolution;
	private int mMidiTempo;
	private int mInstrumentCode;


	public void setInstrument(int instrumentCode) {
		mInstrumentCode = instrumentCode;
	}
	
	
	public byte[] convertToneSequence(byte[] sequenceBytes) {
    	
    	mSequenceBytes = sequenceBytes;
       
    	mGenerator = new MidiToneGenerator();
    	mBlocksStart = new int[MAX_BLOCKS];
    	mBlocksSize = new int[MAX_BLOCKS];
		
       	mTempo = 30;
       	mResolution = 64;
       	mTotalLength = 0;
    		
    	mGenerator.setInitialVolume(127);
    	mMidiTempo = getMidiTempo(mTempo);
    	mGenerator.setInitialTempo(mMidiTempo);
    	mGenerator.setTicksPerQuarterNote(TICKS_PER_QUARTER_NOTE);
    	// The program change starts the generator's setup events, so the initial volume and tempo
    	// above must be set first.
    	mGenerator.setInstrument(mInstrumentCode);

    	//process sequence
    	ByteArrayInputStream bin = new ByteArrayInputStream(mSequenceBytes);
    	PositionedInputStream pin = new PositionedInputStream(bin);
       	try {
	       	checkVersion(pin);
	    	
	    	//generate blocks and add to generator
       		int code;
	       	while ((code = pin.read()) >= 0) {
	       		switch (code) {
	
	       		case BLOCK_START: 				
		       		readBlock(pin);
	       			break;
	       										
	       		case RESOLUTION: 
		       		// read() returns -1 at end of input, which the range check rejects like any
		       		// other bad value.
		       		int res = pin.read();
		       		if (res < MIN_RESOLUTION || res > MAX_RESOLUTION)
		       			throw new IllegalArgumentException("illegal resolution value");
	       			mResolution = res;
	       			break;

	       		case TEMPO: 
		       		int t = pin.read();
		       		if (t < MIN_TEMPO || t > MAX_TEMPO)
		       			throw new IllegalArgumentException("illegal tempo value");
	       			mTempo = t;
		       		mMidiTempo = getMidiTempo(mTempo);
		    		// A tempo change is emitted at the current point of the track and also changes
		    		// the lengths added to mTotalLength afterwards.
		    		mGenerator.setTempo(mMidiTempo);
	       			break;
	       			
	       		default:
	       			readSequenceEvent(pin, code, true, true);
	       		}
	       	}
       	}
       	catch (IOException e) {
       		e.printStackTrace();
       		throw new IllegalArgumentException("unexpected exception");
       	}

		return mGenerator.getMIDIFileBytes();
	}


	public int getTotalLength() {
		return mTotalLength;
	}
	
	
	private void checkVersion(InputStream in) throws IOException {
		if (in.read() != VERSION)
			throw new IllegalArgumentException("tone sequence must start with VERSION tag");
		int v = in.read();
		if (v != 1)
			throw new IllegalArgumentException("invalid version - must be 1");			
	}


	private void readBlock(PositionedInputStream pin) throws IOException {
   		int num = pin.read();
       	if (num < MIN_BLOCK_NUM || num > MAX_BLOCK_NUM)
       		throw new IllegalArgumentException("invalid block number");
   		if (mBlocksStart[num] != 0)
       		throw new IllegalArgumentException("block is already defined");
   		
   		int startPos = pin.getCurrentPosition();
   		
   		//find end of sequence for this block and parse events
   		int code;
   		while (true) {
	       	code = pin.read();
	       	if (code < 0) {
	       		throw new IllegalArgumentException("unexpected end of sequence, no BLOCK_END");
	       	}
	       	if (code == BLOCK_END) {
	       		int endnum = pin.read();
	       		if (endnum != num)
		       		throw new IllegalArgumentException("non-matching block number in BLOCK_END");
	       		break;
	       	}
	       	else
	    		readSequenceEvent(pin, code, true, false);
	    }
    	int size = (pin.getCurrentPosition() - startPos);

    	//store extent of sequence
		mBlocksStart[num] = startPos;
		mBlocksSize[num] = size;
	}


	/**
	 * verify enables range checks on the values read; addNotes sends the events to the generator.
	 * The top level uses both, block definition only verify, block replay only addNotes.
	 */
	private void readSequenceEvent(InputStream in, int code, boolean verify, boolean addNotes) throws IOException {
 		int ticks;
   		int note;
    	int mult;
    	int volume;
   		switch (code) {
   			
   		case REPEAT: 
       		mult = in.read();
       		if (mult < MIN_MULTIPLIER || mult > MAX_MULTIPLIER)
       			throw new IllegalArgumentException("invalid multiplier");
       		note = in.read();
       		note = parseNote(note, verify);
       		ticks = readDuration(in, verify);
    	   	if (addNotes)
    	   		for (int ix = 0; ix < mult; ix++)
    	   			addMIDINote(note, ticks);
    	   	break;
    	   	
    	case PLAY_BLOCK:
    	   	int blockNum = in.read();
    	   	// Replayed blocks skip the checks because their bytes were checked when the block was
    	   	// defined.
    	   	if (verify) {
	       		if (blockNum < MIN_BLOCK_NUM || blockNum > MAX_BLOCK_NUM)
	       			throw new IllegalArgumentException("invalid block number");
	       		if (mBlocksStart[blockNum] == 0)
	       			throw new IllegalArgumentException("undefined block: " + blockNum);
    	   	}	
	       	if (addNotes)
	       		playBlock(blockNum);
	       	break;

    	case SET_VOLUME:
       		volume = in.read();
    	   	if (verify && (volume < MIN_VOLUME || volume > MAX_VOLUME))
      			throw new IllegalArgumentException("invalid volume");
	       	if (addNotes)
	       		mGenerator.setVolume(volume * 127 / 100);
	       	break;
	       	
    	default:        				
       		// Any other code is a note number followed by a duration; SILENCE becomes a pause.
       		note = parseNote(code, verify);
       		ticks = readDuration(in, verify);
    	   	if (addNotes)
    	   		addMIDINote(note, ticks);
   		}
	}


	private void playBlock(int num) throws IOException {
  		int offset = mBlocksStart[num];
   		int length = mBlocksSize[num];
   		ByteArrayInputStream bin = new ByteArrayInputStream(mSequenceBytes, offset, length);
   		
   		int v;
   		// Replay stops at the BLOCK_END code that closed the definition.
   		while ((v = bin.read()) != BLOCK_END)
   			readSequenceEvent(bin, v, false, true);
   	}


	private void addMIDINote(int note, int ticks) {
		if (note >= 0)
	   		mGenerator.addNoteDefaultWithTicks(note, ticks);
		else
	   		mGenerator.addPause(ticks);
   		
   		// Length in ms = µs per quarter * ticks / (128 * 1000); e.g. 128 ticks at 500000 gives
   		// 500. Truncation happens per note.
   		int length = mMidiTempo * ticks / (TICKS_PER_QUARTER_NOTE * 1000);
   		mTotalLength += length;
	}


	private int parseNote(int note, boolean verify) throws IOException {
		// SILENCE becomes -1, which addMIDINote turns into a pause; it passes even with verify on,
		// though it is above MAX_NOTE.
		if (note == SILENCE)
			note = -1;
		else if (verify && (note < MIN_NOTE || note > MAX_NOTE))
  			throw new IllegalArgumentException("invalid note");
		return note;
	}


	private int readDuration(InputStream in, boolean verify) throws IOException {
   		int dur = in.read();
   		if (verify && (dur < MIN_DURATION || dur > MAX_DURATION))
   			throw new IllegalArgumentException("invalid duration value");
   		int ticks = getMidiTicksFromDuration(dur);
		return ticks;
	}


	private int getMidiTempo(int beatsPerMinute) {
		int quartersPerSecond = beatsPerMinute * 4;
		// 60000000 / (t * 4) microseconds per quarter note; e.g. t = 30 gives 120 quarters a
		// minute and 500000.
		int microsecsPerQ = 60000000 / quartersPerSecond;
		return microsecsPerQ;
	}
		
	private int getMidiTicksFromDuration(int dur) {
		// E.g. duration 16 at resolution 64 is 16 * 512 / 64 = 128 ticks, one quarter note.
		int ticks = (dur * 4 * TICKS_PER_QUARTER_NOTE) / mResolution;
		return ticks;
	}    
}
