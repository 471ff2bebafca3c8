/*
 * Holds the shared static state and helpers for drawing text with a bitmap font. initScreen must
 * run first: it records the screen size, picks the glyph cell size, loads the font sheet and seeds
 * the random generator. Paged text is laid out once by paginate into a line list and a page start
 * table, drawn with drawPage and discarded by clear. Scrolling text is wrapped lazily by
 * drawScrolling and cached until reset. Both paths end in drawString, which maps each character to
 * a cell in the font sheet. The class also has a seeded generator, length-prefixed string stream
 * helpers, localized string lookup and loaders for frame and animation resources.
 */
package common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.ArrayHolder;
import main.FontConfig;

public final class TextUtil
{
	
	public static String version = "1.1.0";
	
	/**
	 * Row index into Strings.texts; getLocalizedString resets any value outside 0 to 3 back to 0.
	 */
	public static int language = 0;
	
	
	public static int defaultLanguage = 0;
	
	// text pages
	private static Vector				lines;
	private static int					lineSpacing, boxHeight;
	private static int					textWidth;
	private static Font					font;
	private static int				linesPerPage;
	private static int					pageCount;
	/**
	 * Index of the first line of each page; entry 0 stays 0, so page 0 always starts at the first
	 * line.
	 */
	private static int[] 		pageStarts;

	/**
	 * Set by paginate and cleared by clear; drawPage draws nothing while it is false.
	 */
	private static boolean				laidOut;
	
	//PRNG
	private static int[]			mt				= new int[624];
	/**
	 * 625 marks a state that was never seeded, and 624 means the state must be regenerated before
	 * the next value is read.
	 */
	private static int					mti				= 625;
	private static int[]			mag01			= { 0, 0x9908b0df };
	
	public static boolean soundOn = true;

	public static int					screenWidth;
	public static int					screenHeight;

	public static int					mode;

	public static int					state;

	public static boolean 			hidden				= false;
	public static boolean 			paused				= false;

	// bitmap font
	private static Image	fontImage;

	public static int					charWidth				= 9;
	public static int					charHeight			= 15;
	public static int					charPadding			= 0;
	public static int					advanceX;
	public static int					lineHeight;

	/**
	 * Left edge of each glyph column in the font sheet; entries 0 to 27 are filled by initScreen,
	 * matching the highest column index drawString picks.
	 */
	private static int[]			charOffsetX			= new int[ 29 ];
	/**
	 * Top edge of each of the five glyph rows in the font sheet.
	 */
	private static int[]			charOffsetY			= new int[ 5 ];

	// scrolling text
	private static int					lastTextLength;
	private static String[]		wrappedLines		= new String[120];
	private static int					wrappedCount;
	/**
	 * Holds whole words of the line being built, while charBuffer holds the word still being read.
	 */
	private static StringBuffer wordBuffer		= new StringBuffer();
	private static StringBuffer	charBuffer			= new StringBuffer();



	public TextUtil() {}

	public static void initScreen( Canvas c )
	{
		screenHeight = c.getHeight();
		screenWidth = c.getWidth();

		//PRNG
		seedRandom( 418 );

		// Screens narrower than 176 pixels use a 7 by 14 glyph cell instead of the default 9 by
		// 15.
		if ( screenWidth < 176 ) 
		{
			charWidth= 7;
			charHeight= 14;
			charPadding= 0;
		}

		 advanceX= charWidth + charPadding;
		 lineHeight= charHeight + charPadding;

		// offset the initial coordinates
		charOffsetY[0] = 0;
		charOffsetY[1] = charHeight;
		charOffsetY[2] = charHeight*2;
		charOffsetY[3] = charHeight*3;
		charOffsetY[4] = charHeight*4;

		fontImage = loadImage( "font.png" );

		for(int i =0; i < 28; i++) {
			charOffsetX[i] = i * charWidth;
		
		}

	}
	
	private static int linesPerPage(){
		// Whole lines that fit in the box, e.g. a box 150 high with 15 pixel glyphs and 5 pixel
		// spacing holds 150 / 20 = 7 lines.
		return boxHeight/(charHeight+lineSpacing);
	}
	
	private static Image loadImage( String file )
	{
		Image i = null;

		try
		{
			// Any failure, such as a missing resource, leaves the result null.
			i = Image.createImage( "/" + file );
		}
		catch ( Exception e )
		{
		}

		return i;
	}

	/**
	 * Layout runs only while lines is null, so a second call keeps the earlier layout and returns
	 * its page count until clear is called. The result is the index of the last page, so pages run
	 * from 0 to the returned value. A tab forces a new page and a newline ends a line.
	 */
	public static int paginate(String text, int width, int height, Font f, int lineSpace)
	{
		StringBuffer strBuffer = new StringBuffer();
		char ch;
		textWidth = width;
		boxHeight = height;
		font = f;
		lineSpacing = lineSpace;
		if( lines == null )
		{
			pageStarts = new int[40];
			lines = new Vector();
			pageCount=0;
			linesPerPage = linesPerPage();
			for( int bufferPos = 0; bufferPos < text.length(); bufferPos++)
			{
				 ch = text.charAt( bufferPos );
				//line breaking commands
				switch( ch )
				{
					case '\n':
						lines.addElement( strBuffer.toString() );
						strBuffer.delete( 0, strBuffer.length() );
						break;
					case '\t':
						pageStarts[++pageCount] = lines.size()+1;
						lines.addElement( strBuffer.toString() );
						strBuffer.delete( 0, strBuffer.length() );
						break;
					default:
						// When the next character would overflow the width, the buffer is cut at
						// its last space, newline, period, tab, comma or colon.
						if( font.stringWidth( strBuffer.toString() + font.charWidth(ch) ) > textWidth)
						{
							int strPos = 0;
	
							StringBuffer temp = new StringBuffer();
	
							char bak;
	
							do
							{
								// strPos walks back from the end of the buffer until it reaches a
								// break character or the buffer start.
								bak = strBuffer.charAt( strBuffer.length() - ++strPos );
	
							} while( !(  ( bak == ' ' )  ||  ( bak == '\n' )  ||  ( bak == '.' )  ||  ( bak == '\t' )  ||  ( bak == ',' )  ||  ( bak == ':' )  ||  ( strBuffer.length() - strPos <= 0 )  ) );
	
							// If fewer than 3 characters would stay on the line, the whole buffer
							// is pushed as the line instead.
							if ( strBuffer.length() - strPos < 3 )
								strPos = 1;

							// Moving one position forward keeps the break character on the pushed
							// line. For "hello world" the space is found at strPos 6, the pushed
							// line is "hello " and "world" stays in the buffer.
							strPos--;
	
							char[] buffer = new char[ strBuffer.length() - strPos ];
	
							strBuffer.getChars( 0, strBuffer.length() - strPos, buffer, 0 );
	
							temp.append( buffer );
	
							lines.addElement( temp.toString() );
	
							strBuffer.delete( 0, strBuffer.length() - strPos );

						}
						strBuffer.append( ch );
						break;
					}
					// Checked after every character, so a page start is recorded as soon as the
					// current page holds linesPerPage lines.
					if ((lines.size()-pageStarts[pageCount]) >= linesPerPage)
						pageStarts[++pageCount] = lines.size();
			 }

			// Text left over after the last break becomes the final line.
			if ( strBuffer.length() > 0 )
			{
				lines.addElement( strBuffer.toString() );
				strBuffer.delete( 0, strBuffer.length() );
			}
		}
		laidOut = true;
		return pageCount;
	}

	public static void drawPage( Graphics g, int page, int x, int y, int anchor )
	{
		if ( !laidOut ) return;

		final int firstLine = pageStarts[ page ];
		int lastLine = firstLine + linesPerPage;

		int y2 = 0;

		// Earlier pages end where the next page starts; the last page ends after linesPerPage
		// lines or at the end of the list, whichever comes first.
		if ( page < pageCount )
		  lastLine = pageStarts[ page + 1 ];
		else if ( lastLine > lines.size() )
			lastLine = lines.size();

		for ( int i = firstLine; i < lastLine; ++i )
		{
			String l = (String)lines.elementAt( i );

			int lineOffset = charHeight + lineSpacing;

			// When FontConfig is enabled, the first line of a page gets the title font and the
			// rest the text font.
			if( i == firstLine && FontConfig.enabled){
				g.setFont(FontConfig.titleFont);
			}else
				if( FontConfig.enabled)
					g.setFont(FontConfig.textFont);
			drawString( g, l, x, y + y2 * lineOffset, anchor );

			++y2;
		}
	}
	
	/**
	 * Draws each character as one cell of the font sheet, advancing x by advanceX per character,
	 * including characters that have no glyph. anchor bit 1 centers the string on x, bit 2
	 * right-aligns it, bit 8 moves it up one glyph height, and bit 4 keeps the caller's clip.
	 */
	public static final void drawString( Graphics g, String str, int x, int y, int anchor )
	{
		
		int clip = 1;
		
		int strLen = str.length();

		if ( anchor > 0 )
		{
			// bit 4 keeps the current clip instead of replacing it
			if ( ( anchor & 4 ) != 0 )
				clip = 0;

			if ( ( anchor & Graphics.HCENTER) != 0 )
				x -= strLen * advanceX >> 1;
			else if  ( ( anchor & 2 ) != 0 )
				x -= strLen *advanceX;

			if ( ( anchor & 8 ) != 0 )
				y -= charHeight;
		}

		for ( int i = 0; i < strLen; ++i )
		{
			int c = str.charAt( i );

			int p = -1;
			int yp = 0;

			// p picks the sheet column and yp the row. For 'A', which falls in the '=' to 'X'
			// range, p = 65 - 61 = 4 and yp = 1.
			if ( c >= '!' && c < '=' )
			{
				// Latin 1
				p = ( ( c - '!' ) );
			}
			else if ( c >= '=' && c < 'Y' )
			{
				// Latin 2
				p = c - '=';
				yp = 1;
			}
			else if ( c >= 'Y' && c <= 'Z' )
			{
				// Latin 3
				p = c - 'Y';
				yp = 2;
			}
			else if ( c == '_' )
			{
				// Latin 3
				p = 2;
				yp = 2;
			}
			else if ( c >= 'a' && c < 'z' )
			{
				// Latin 3
				p = (3) + ( c - 'a' );
				yp = 2;
			}
			else if ( c == 'z' )
			{
				// Latin 4
				p = 0;
				yp = 3;
			} 
			else if ( c == '¡')
			{
				p= 1;
				yp= 3;
			}
			else if (c >= '¿' && c <= 'Ä') {
				p = 2 + (c - '¿');
				yp = 3;
			}
			else if (c >= 'Ç' && c <= 'Ï') {
				p = 8 + (c - 'Ç');
				yp = 3;
			}
			else if (c >= 'Ñ' && c <= 'Ö') {
				p = 17 + (c - 'Ñ');
				yp = 3;
			}
			else if (c >= 'Ù' && c <= 'Ü') {
				p = 23 + (c - 'Ù');
				yp = 3;
			}
			else if ( c == 'ß') {
				p= 27;
				yp = 3;
			}
			else if (c >= 'à' && c <= 'ä') {
				p = (c - 'à');
				yp = 4;
			}
			else if (c >= 'ç' && c <= 'ï') {
				p = 5 + (c - 'ç');
				yp = 4;
			}
			else if (c >= 'ñ' && c <= 'ö') {
				p = 14 + (c - 'ñ');
				yp = 4;
			}
			else if (c >= 'ù' && c <= 'ü') {
				p = 20 + (c - 'ù');
				yp = 4;
			}
			if ( p >= 0 )
			{
				// The clip is replaced by a single cell and the whole sheet is drawn shifted so
				// that only the chosen glyph shows inside it.
				if(clip==1){
					// Clip selected glyph from font image
					g.setClip( x, y, charWidth, charHeight );

					// draw selected glyph from font image
					g.drawImage( fontImage, x - charOffsetX[p] , y - charOffsetY[yp], 0x00 );
				}else{
					// The caller's clip is saved so it can be narrowed to one cell and then
					// restored after each glyph.
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipW = g.getClipWidth();
					int clipH = g.getClipHeight();
					
					// Clip selected glyph from font image
					g.clipRect( x, y, charWidth, charHeight );

					// draw selected glyph from font image
					g.drawImage( fontImage, x - charOffsetX[p] , y - charOffsetY[yp], 0x00 );

					g.setClip( clipX, clipY, clipW, clipH );
				}
			}

			x += advanceX;
		}
	}

	public final static void reset()
	{
		// Emptying the wrap cache and zeroing lastTextLength makes the next drawScrolling call
		// wrap its text again.
		for ( int i = 0; i < 64; ++i )
			wrappedLines[ i ] = null;

		wordBuffer.delete( 0, wordBuffer.length() );
		charBuffer.delete( 0, charBuffer.length() );

		lastTextLength = 0;
		wrappedCount = 0;
	}

	private static void wrapWords( String str, int width )
	{

		char ch;
		wordBuffer.delete( 0, wordBuffer.length() );
		charBuffer.delete( 0, charBuffer.length() );

		lastTextLength = str.length();
		wrappedCount = 0;
		 
		final int last = str.length() - 1;
		// Width is counted in whole cells and starts at one cell. At width 90 with 9 pixel cells,
		// a line is stored after its ninth character.
		int lineWidth = advanceX;
		for ( int i = 0; i <= last; i++ )
		{
			ch = str.charAt( i );
			
			if ( ch != '\n' )
			{
				lineWidth += advanceX;
				charBuffer.append( ch );
			}
			// add word to buffer
			if ( ( ch == ' ' ) || ( ch == '\n' ) || (ch == ',') || (ch == '.') || (ch == ':') || ( i == last ) )
			{
				wordBuffer.append( charBuffer );
				charBuffer.delete( 0, charBuffer.length() );
			}

			// store current line
			if ( ( ch == '\n' ) || ( lineWidth >= width ) || ( i == last ) )
			{
				// The unfinished word in charBuffer moves on to the next line, so the next line's
				// width starts with its length.
				lineWidth = advanceX;
				lineWidth += charBuffer.length() * advanceX;

				// drop a leading space
				if ( ( wordBuffer.length() > 0 ) && ( wordBuffer.charAt( 0 ) == ' ' ) )
					wordBuffer.deleteCharAt( 0 );

				// skip a line break that directly follows a full line
				if ( ( ch != '\n' ) && ( charBuffer.length() == 0 ) && ( str.length() > i + 1 ) && ( str.charAt( i + 1 ) == '\n' ) )
					i++;

				wrappedLines[ wrappedCount++ ] = wordBuffer.toString();
				wordBuffer.delete( 0, wordBuffer.length() );
			}
		}
	}

	/**
	 * Text enters from the bottom of the box and moves up as offset grows. Returns true once it
	 * has fully scrolled out of the box, e.g. with height 60 and 4 lines of 15 pixels, when offset
	 * exceeds 120.
	 */
	public final static boolean drawScrolling( Graphics g, String str, int x, int y, int width, int height, int offset, int anchor )
	{
		// very large offsets count as finished
		if ( offset >= 268435456 )
			return true;

		// Wraps only when the length changes; see lastTextLength.
		if ( lastTextLength != str.length() )
			wrapWords( str, width );

		// set the clip for the label
		g.setClip( x, y, width, height );

		// center horizontally inside the box
		if ( ( anchor & Graphics.HCENTER ) != 0 )
			x += ( width >> 1 );

		// keep the label clip while drawing the glyphs
		anchor |= 4;

		// Lines are drawn only within one line height beyond the box and within 10 pixels of the
		// screen.
		final int btmHeight = y + height + ( lineHeight );
		final int topHeight = y - lineHeight;
		final int scrolled = offset - height;

		// total height of the wrapped text
		final int btmLimit = lineHeight * wrappedCount;

		for ( int i = 0, wrappedY = y + height - offset; wrappedY < btmHeight; i++, wrappedY += lineHeight )
			if ( ( wrappedY > topHeight ) && ( i < wrappedCount ) && ( wrappedY > -10 ) && ( wrappedY < ( screenHeight + 10 ) ) )
				drawString( g, wrappedLines[ i ], x, wrappedY, anchor );

		// limit end of scrolling
		if ( scrolled > btmLimit )
			return true;

		return false;
	}

	/**
	 * Drops the layout so the next paginate call builds it from new text.
	 */
	public static void clear() {

		laidOut = false;

		lines = null;

		font = null;

		pageStarts = null;
	}
	
	public static void seedRandom( int seed )
	{
		// Perform initialisation
		for ( int i = 0; i < 624; ++i )
		{
			// Each state word takes the top 16 bits of two successive linear congruential steps.
			mt[ i ] = seed & 0xffff0000;
			seed = ( 69069 * seed ) + 1;

			mt[ i ] |= ( seed & 0xffff0000 ) >> 16;
			seed = ( 69069 * seed ) + 1;
		}

		// Forces the state to be regenerated on the first nextRandom call.
		mti = 624;
	}

	private static int nextRandom()
	{
		int y;

		if ( mti >= 624 )
		{
			// Seeds with 4357 if nextRandom runs before any seedRandom call; initScreen seeds with
			// 418, so each run gives the same sequence.
			if ( mti == 625 )
				seedRandom( 4357 );

			int i;

			for ( i = 0; i < 624 - 327; ++i )
			{
				y = ( mt[ i ] & 0x80000000 ) | ( mt[ i + 1 ] & 0x7fffffff );
				mt[ i ] = ( mt[ i + 327 ] ^ ( y >> 1 ) ) ^ mag01[ y & 1 ];
			}

			for ( ; i < 624 - 1; ++i )
			{
				y = ( mt[ i ] & 0x80000000 ) | ( mt[ i + 1 ] & 0x7fffffff );
				mt[ i ] = ( mt[ i - 297 ] ^ ( y >> 1 ) ) ^ mag01[ y & 1 ];
			}

			y = ( mt[ i ] & 0x80000000 ) | ( mt[ 0 ] & 0x7fffffff );
			mt[ i ] = ( mt[ i - 297 ] ^ ( y >> 1 ) ) ^ mag01[ y & 1 ];

			mti = 0;
		}

		// Tempering mixes the bits of the state word before it is returned.
		y = mt[ mti++ ];
		y ^= y >> 11;
		y ^= ( y << 7 ) & 0x9d2c5680;
		y ^= ( y << 15 ) & 0xefc60000;
		y ^= ( y >> 18 );

		return y;
	}

	/**
	 * For a positive range the result lies in 0 to range - 1, even when nextRandom is negative; a
	 * range of zero throws ArithmeticException.
	 */
	public static int randomInt( int range )
	{
		return mod( nextRandom(), range );
	}

	private static int mod( int x, int n )
	{
		// Adding n makes the result non-negative: for x = -7 and n = 5, -7 % 5 = -2, then (-2 + 5)
		// % 5 = 3.
		return ( ( x % n ) + n ) % n;
	}

	public static String readString( DataInputStream stream )
			throws IOException
	{
		// Format is a 4-byte length followed by one byte per character, the layout writeString
		// produces.
		final int size = stream.readInt();

		StringBuffer str = new StringBuffer( size );

		for ( int i = 0; i < size; ++i )
			str.append( (char)stream.readUnsignedByte() );

		return str.toString();
	}

	public static void writeString( DataOutputStream stream, String str )
			throws IOException
	{
		byte[] buffer = new byte[ str.length() ];
		for ( int i = 0; i < str.length(); ++i )
			buffer[ i ] = (byte)str.charAt( i );

		stream.writeInt( buffer.length );
		stream.write( buffer );
	}
	
	/**
	 * An out-of-range language is reset to 0 for this and all later calls.
	 */
	public static String getLocalizedString( int id ) {
		if(language >= 0 && language < 4) {
			return Strings.texts[ language ][ id ];
		} else {
			// fall back to the first language when out of range
			language = 0;
			return Strings.texts[ language ][ id ];		
		}
	}
	
	/**
	 * Reads a short name length, that many 2-byte chars, a short frame count, then six shorts per
	 * frame passed with the frame index to defineFrame. Any Throwable is swallowed, so the result
	 * is null or an image built only as far as the data was read.
	 */
	public static AnimatedImage loadDataTable( String file )
	{
		AnimatedImage ret = null;
		try {
			StringBuffer filename  = new StringBuffer();
			DataInputStream stream = new DataInputStream(filename.getClass().getResourceAsStream("/" + file + ".dat" ));
			short fspec = stream.readShort();
			
			for ( int j = 0; j < fspec; ++j )
				filename.append( stream.readChar() );
			
			short nbImg = stream.readShort();
			
			System.gc();
			ret = new AnimatedImage( filename.toString(), nbImg);
			
			int imgpos = 0;
			
		 	// Counts down only to run nbImg times; imgpos numbers the frames from 0 upward.
		 	for(int i = ( nbImg -1); i >= 0; --i)
		 		ret.defineFrame( stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), imgpos++ );
		 	
			stream.close();
		} catch(Throwable e){}
	    return ret;
	}
	
	/**
	 * Each record is a short frame count, a skipped short, a short passed to ArrayHolder, then
	 * that many shorts of frame data. A failure partway returns the array with the unread entries
	 * left null.
	 */
	public static ArrayHolder[] loadAnimations( String file )
	{
		ArrayHolder[] ret = null;
		StringBuffer filename  = new StringBuffer();

		//Read file data
		InputStream stream = filename.getClass().getResourceAsStream("/" + file + ".anm" );
		DataInputStream ds = new DataInputStream( stream );

		try {
			final short loops = ds.readShort();
			ret = new ArrayHolder[ loops ];

			for( int j =0; j < loops; j++) {
				final short mlen = ds.readShort();
				// skip the data section field
				ds.readShort();

				final short tframes = ds.readShort();

				int[] lframes= new int[mlen];
				for( int k=0; k < mlen; k++ ) {
					lframes[ k ]= ds.readShort();
				}
				ret[ j ] = new ArrayHolder( lframes, tframes );
			}

			ds.close();

		} catch(Throwable ex){
		}
		return ret;
	}
	
	public static void printLine(String row){
			System.out.println( row );

	}

}
