package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Utils
{

//generic decimal utils
	public static int parseIntOrZero(String str)
	{
		int value = 0;
		if(!str.equals(""))
		value = Integer.parseInt(str);
		return value;	
	}
	
	
	public static float parseFloatOrZero(String floatStr)
	{
		float value = 0f;
		if(!floatStr.equals(""))
			value = Float.parseFloat(floatStr);
		return value;
	}
	
	
	public static int toSecondsFromMinutes(int min, int sec)
	{
		int seconds;
    int minutesSeconds = 60;
    seconds = minutesSeconds * min + sec;
    return seconds;		
	}
	
	public static String blankIfZero(String num)
	{
		// Other zero spellings such as "0.00" come back unchanged.
		if(num.equals("0") || num.equals("0.0"))
			return "";
		else 
			return num;
	}
	
	public static boolean isTrue(String boolString)
	{
		if(boolString.equals("TRUE") || boolString.equals("true"))
			return true;
		else return false;
	}
	
	public static String bytesToUtf8(byte[] bytes)
	{
		String converted = null;
		try{
			// Falls back to the platform default encoding when UTF-8 is unsupported.
			converted = new String(bytes, "UTF-8");
		}catch(UnsupportedEncodingException ee){
			//try default
			converted = new String(bytes);
		}
		return converted;
	}
	
	public static byte[] utf8Bytes(String str)
	{
		byte[] bytes = null;
		try{
			bytes = str.getBytes("UTF-8");
		}catch(UnsupportedEncodingException ee){
			//try default
			bytes = str.getBytes();
		}
		return bytes;
	}
	
	//rounds half up to int, looking at the first decimal only
	public static int roundToInt(float num)
	{		
		int value;
		int whole, dotOne;
		whole = (int)num;
		// Only the first decimal counts: 2.46 gives dotOne 4, so 2; 2.5 gives 3. Negatives
		// truncate toward zero, so -2.7 gives -2.
		dotOne = (int)((num) * 10) - whole * 10;
		if(dotOne >= 5)
			whole += 1;
		value = whole;
		return value;
	}
	
	//ceil to int
	public static int ceilToInt(float num)
	{
		int whole;		
		whole = (int)num;
		// The cast truncates toward zero, so negatives come out right: -1.5 gives -1.
		if(num > whole)
			whole += 1;
		return whole;		
	}
	
	//returns original str if the width of the str fits in space, or
	//  returns str + "..." but fits into space
	public static String ellipsize(Graphics g, String ellipsized, int space)
	{
		String result = ellipsized;
		String candidate;
		Font f = g.getFont();
		int width = f.stringWidth(result);
		if(width <= space)
			return result;
		for(;;){
			result = result.substring(0,result.length()-1);
			// Stops at one character plus "..." even when that still exceeds space; a single
			// character that does not fit leaves "..." alone.
			if(result.length() <= 1)
			{
				result = result + "...";
				return result;
			}
			candidate = result + "...";
			int candidateWidth = f.stringWidth(candidate);
			if(candidateWidth > space)
				continue;
			else{
				result = result + "...";
				break;
			}
		}
		
	return result;
	}

	//one day is 24*60*60*1000=86400000 millis, partial days count as whole
	public static int millisToDays(long millis)
	{
		int result;
		result = ceilToInt((float)millis / (float)86400000);
		return result;
	}	
	
	public static String floatToString(float x)
	{
		int i;
		float fl;
		String result;
		i = (int)x;
		fl = i;
		// Whole values print without ".0": 3.0 gives "3", 3.5 gives "3.5".
		if(fl == x)
			result = Integer.toString(i);
		else 
			result = Float.toString(x);
		return result;
	}
}
