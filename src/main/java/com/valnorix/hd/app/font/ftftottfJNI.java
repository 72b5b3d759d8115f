/*
 * Wraps a native library that reads a source font held in memory and hands back the pieces of a
 * TrueType file. ftf_to_ttf reads the whole input file and opens a native handle from it. It then
 * writes the tables, streams glyph records until the native counter reaches the glyph count, and
 * patches the loca data and the 4-byte glyf length at offsets the native side supplies. Once a
 * handle was opened, it is released at the end.
 */
package com.valnorix.hd.app.font;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class ftftottfJNI {

	static
	{
		try {
			// A load failure is only printed, so the native methods then fail with
			// UnsatisfiedLinkError when they are first called.
			System.loadLibrary("ftftottf.android");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void ftf_to_ttf(String fulltype, String truetype, int platform)
	{
		int handle = 0;

		try
		{	
			File f = null;
			FileInputStream fs = null;
			f = new File(fulltype);
			fs = new FileInputStream(f);
			byte[] buffer = new byte[fs.available()];
			fs.read(buffer);
			fs.close();
			handle = ttfInitFTF(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A zero handle means the input could not be read or init failed; in that case no output
		// file is opened.
		if (handle != 0)
		{
			int glyfTotalLen = 0;	
			// Reused for every glyph; glyfLen[0] receives how many of its bytes are valid for the
			// current record.
			byte[] glyf = new byte[512 * 1024];
			int[] glyfLen = new int[1];
						
			try
			{	
				File f = null;
				RandomAccessFile raf = null;
				
				f = new File(truetype);
				raf = new RandomAccessFile(f, "rw");
				
				//write tables
	       		byte[] tables = ttfGetTables(handle, platform);
	       		if (tables.length > 0)
	       		{
		       		raf.write(tables);
	       		}
	       		
	       		//write glyf	     	
		     	int current = 0;
			    int numOfGlyphs = ttfGetGlyphNum(handle);
			    while (current < numOfGlyphs)
			    {
			   		glyfLen[0] = 0;
			   		// The returned index is what the loop compares with numOfGlyphs, so the loop
			   		// ends only as the native side advances it.
			   		current = ttfGetGlyf(handle, glyf, glyfLen);
			   		if (glyfLen[0] > 0)
			   		{
			   			raf.write(glyf, 0, glyfLen[0]);
			   		}
			   		glyfTotalLen += glyfLen[0];
			    }
			    
			    //write loca
			    int[] offset = new int[2];
			    offset[0] = 0;
			    offset[1] = 0;
			    byte[] loca = ttfGetLoca(handle, offset);
			    if (loca.length > 0)
         		{
			    	// ttfGetLoca fills offset[1] with the file position for the loca bytes and
			    	// offset[0] with the position of the glyf length field.
			    	raf. seek(offset[1]);
		       		raf.write(loca);
         		}
			    
			    //fix glyf size
			    byte[] glyfTableLength = new byte[4];
			    // Big-endian form of the summed glyph bytes, for example 70000 becomes 00 01 11
			    // 70.
			    glyfTableLength[0] = (byte)(glyfTotalLen >> 24);
			    glyfTableLength[1] = (byte)(glyfTotalLen >> 16);
			    glyfTableLength[2] = (byte)(glyfTotalLen >> 8);
			    glyfTableLength[3] = (byte)(glyfTotalLen);
	     		raf. seek(offset[0]);
			    raf. write(glyfTableLength);
			    
	     		raf.close();
			    
			} catch (Exception e) {
				e.printStackTrace();
			}
						
			ttfDoneFTF(handle);
		}
	}
	
	public native int /*Handle*/ttfInitFTF(byte buffer[]);
	public native void  ttfDoneFTF(int /*Handle*/ handle);
	public native int ttfGetGlyphNum(int /*Handle*/ handle);
	public native byte[] ttfGetTables(int /*Handle*/ handle,  int platform);
	public native int  ttfGetGlyf(int /*Handle*/ handle, byte glyf[], int length[]);
	public native byte[] ttfGetLoca(int handle, int offset[]);
}
