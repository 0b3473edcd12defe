/*
 * Declares the recording control of a player. The output is chosen first with setRecordStream or
 * setRecordLocation, startRecord and stopRecord bracket the capture, commit completes the
 * recording, and reset discards what was recorded.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Records what a player captures into a stream or a location.
 */
public interface RecordControl extends Control {

	public void setRecordStream(OutputStream stream);

	public void setRecordLocation(String locator) throws IOException, MediaException;

	public String getContentType();

	public void startRecord();

	public void stopRecord();

	public void commit() throws IOException;

	public int setRecordSizeLimit(int size) throws MediaException;

	public void reset() throws IOException;
}
