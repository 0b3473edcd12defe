package com.lannonia.droidbridge.device.android.media;

import com.lannonia.droidbridge.common.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaFileSniffer {

    public static class ThreeGPPFileInfo {
        public int mVideoWidth;
        public int mVideoHeight;     
    }
   
    /* guesses the content type from the first bytes of a stream that supports mark; null if unknown */
    public static String sniffContentType(InputStream in) throws IOException {
    	byte[] head = new byte[12];
    	in.mark(head.length);
    	int n = Utils.copyBuffer(in, head);
    	in.reset();
    	String s = new String(head, 0, n, "ISO-8859-1");
    	if (s.startsWith("RIFF") && s.startsWith("WAVE", 8))
    		return AndroidMediaManager.CONTENT_WAVE;
    	if (s.startsWith("MThd"))
    		return AndroidMediaManager.CONTENT_MIDI;
    	if (s.startsWith("#!AMR"))
    		return AndroidMediaManager.CONTENT_AMR;
    	if (s.startsWith("ID3") || (n > 1 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0))
    		return AndroidMediaManager.CONTENT_MP3;
    	if (s.startsWith("ftyp", 4))
    		return s.startsWith("3g", 8) ? AndroidMediaManager.CONTENT_3GPP : AndroidMediaManager.CONTENT_MP4;
    	return null;
    }

    public static ThreeGPPFileInfo sniff3gppFile(InputStream in) {
        
    	ThreeGPPFileInfo info = new ThreeGPPFileInfo();
    	InputStream box = null;
    	
    	//find "moov" box
    	box = findBox(in, "moov");
    	if (box == null)
    		return null;
    	
    	//search for "trak" boxes and return first one with "vmhd" box inside
    	InputStream tbox = null;
    	while (true) {
    		String[] path = new String[] {"trak", "mdia", "minf"};
    		tbox = findBox(box, path);
    		if (tbox != null) {
    			InputStream vmhd = findBox(tbox, "vmhd");
    			if (vmhd != null) {
    				try {
						tbox.reset();
					} catch (IOException e) {
						e.printStackTrace();
					}
    				break;
    			}
    		}
    		else{
    			box = null;
    			break;
    		}
    	}
    	if (box == null)
    		return null;
    		
    	//at this point we should have a "minf" box containing "vmhd" and "stbl"
   		String[] path = new String[] {"stbl", "stsd"};
   		box = findBox(tbox, path);
   		if (box == null)
   			return null;
   			
   		//skip the version, flags and entry count that come before the sample entries
   		try {
   			box.skip(8);
   			box.mark(0);
   		} catch (IOException e) {
   			return null;
   		}
   		
   		//find "mp4v" which has video dimensions 
   		String[] codecs = new String[] {"mp4v"};
   		InputStream codec = null;
   		for (int ix = 0; ix < codecs.length; ix++) {
   			codec = findBox(box, codecs[ix]);
   			if (codec != null)
   	    		break;
   			try {
				box.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
   		}
   		
   		if (codec == null)
   			return null;
   		
   		//scan down to width and height
   		try {
   			DataInputStream din = new DataInputStream(codec);
   			int skip = 24;
   			byte[] skipbuf = new byte[skip];
			din.read(skipbuf);
	   			
			info.mVideoWidth = din.readShort();
			info.mVideoHeight = din.readShort();
			
			return info;
		} catch (IOException e) {
			e.printStackTrace();
		}
	
    	return null;
    }

       
	public static InputStream findBox(InputStream in, String stringTypeBox) {
		
		InputStream box = null;
		
		if (in == null)
			return null;
		
		int intTypeToFind = makeIntCode(stringTypeBox);
		DataInputStream din = new DataInputStream(in);
		
		//exceptions thrown by readInt and skip end the search
		//if we find a matching type, return an input stream
		while (true) {	
			//read box header
			int boxSize = 0;
			int boxType = 0;
			try {
				boxSize = din.readInt();
				boxType = din.readInt();
			} catch (IOException e) {
				e.printStackTrace();
	    		break;
			}
			if (boxSize < 8)
				break;
			if (boxType == intTypeToFind) {
				byte[] boxBytes;
				try {
					boxBytes = readBoxBytes(din, boxSize - 8);
				} catch (IOException e) {
					e.printStackTrace();
		    		break;
				}
				box = new ByteArrayInputStream(boxBytes);
				break;
			}
			else {
				//skip to next box
				long toSkip = boxSize - 8;
				try {
					// skip may move fewer bytes than asked, and none at the end
					while (toSkip > 0) {
						long skipped = din.skip(toSkip);
						if (skipped <= 0) {
							din.readByte(); // EOFException at the end ends the search
							skipped = 1;
						}
						toSkip -= skipped;
					}
				} catch (IOException e) {
					e.printStackTrace();
		    		break;
				}
			}
		}
		
		return box;		
	}
	
	private static byte[] readBoxBytes(DataInputStream din, int length) throws IOException {
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			din.readFully(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	
	public static InputStream findBox(InputStream in, String[] fullPathToNameOfBox) {
		
		InputStream boxStreamNew = in;
		for (int ix = 0; ix < fullPathToNameOfBox.length; ix++) {
			
			boxStreamNew = findBox(boxStreamNew, fullPathToNameOfBox[ix]);
			
			if (boxStreamNew == null)
				break;
		}
		
		return boxStreamNew;
	}
	
	public static int makeIntCode(String nameBox) {
		int a = (nameBox.codePointAt(0) & 0xFF) << 24;
		int b = (nameBox.codePointAt(1) & 0xFF) << 16;
		int c = (nameBox.codePointAt(2) & 0xFF) << 8;
		int d = (nameBox.codePointAt(3) & 0xFF);
		
		int code = a + b + c + d;
		return code;
	}
}
