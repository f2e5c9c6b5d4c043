/*
 * Builds a header token from two dotted version strings, a timestamp and device identifiers. Each
 * version is packed into a 32-bit word masked by one random byte; the two words and the timestamp
 * are XOR-mixed into three words. These follow "AM" and a device UUID in a 30-byte buffer, which
 * is hex-encoded, extended with a reversed slice of its MD5, and Base64-encoded.
 * LogicFace.currentActivity must be set before the call.
 */
package com.milelio.syb.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.milelio.syb.logic.LogicFace;

import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class HeadUtil {
	/**
	 * Lowercase only; an uppercase digit gives indexOf -1 in HexStringToBinary.
	 */
	private static String hexStr = "0123456789abcdef";
	private static  String[] binaryArray = { "0000", "0001", "0010", "0011",
		  "0100", "0101", "0110", "0111",
		  "1000", "1001", "1010", "1011",
		  "1100", "1101", "1110", "1111" };
	
	/**
	 * Both versions need at least three dot-separated integer parts; extra parts are ignored.
	 */
	public static String getXimpaf(String grayVersion, String currVersion, long timeStamp)
	{
		String [] coarr = grayVersion.split("\\.");
		String [] cuarr = currVersion.split("\\.");		
		int [] cublock = new int[3];
		int [] coblock = new int[3];
		for(int k=0 ; k<3;k++)
		{
			cublock[k] = Integer.parseInt(cuarr[k]);
			coblock[k] = Integer.parseInt(coarr[k]);
		}	
		
		String am = "AM";
		// A fresh random 0..255 mask on each call makes the output differ between calls.
		int cipher = new Random().nextInt(256);        
		int first = coblock[0];
		int second = coblock[1];
		int third = coblock[2];
		
		// Example: version 1.2.3 with cipher 0x10 gives 0x11, 0x12 and 0x13 shifted into place, so
		// c = 0x11121310.
		int f1 = (first ^ cipher)<<24;
		int f2 = (second ^ cipher)<<16;
		int f3 = (third ^ cipher)<<8;
		int f4 = cipher;
		
		int c= f1| f2 |f3 | f4;
		
		
			//Current version
			int cfirst = cublock[0];
			int csecond = cublock[1];
			int cthird = cublock[2];
		
			
			int cf1 = (cfirst ^ cipher)<<24;
			int cf2 = (csecond ^ cipher)<<16;
			int cf3 = (cthird ^ cipher)<<8;
			int cf4 = cipher;
			
			int cc= cf1| cf2 |cf3 | cf4;				
		
			int t = (int)timeStamp;
			
			// The words are reversible: t = s1^s2, then cc = s3^t, then c = s2^cc.
			int s3 = cc ^ t;
			int s2 = c ^ cc;
			int s1 = t ^ s2;
		
			TelephonyManager tm = (TelephonyManager) LogicFace.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null identifier into the text "null".
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(LogicFace.currentActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String deviceUuid1 = deviceUuid.toString().replace("-", "");
			byte [] bArray = HexStringToBinary(deviceUuid1);
			byte []rb = new byte[30];
			rb[0] = (byte)am.charAt(0);
			rb[1] = (byte)am.charAt(1);
		
			// Pads to eight hex digits so each word yields exactly four bytes.
			String hs = Integer.toHexString(s1);
			while(hs.length()<8) hs="0"+hs;
			byte [] b1byte = HexStringToBinary(String.valueOf(hs));
			hs = Integer.toHexString(s2);
			while(hs.length()<8) hs="0"+hs;
			byte [] b2byte = HexStringToBinary(String.valueOf(hs));
			hs = Integer.toHexString(s3);
			while(hs.length()<8) hs="0"+hs;
			byte [] b3byte = HexStringToBinary(String.valueOf(hs));
				
			// Words are written in the order s2, s3, s1; with the 16 UUID bytes at 14..29 this
			// fills all 30 bytes.
			rb[2] = b2byte[0];
			rb[3] = b2byte[1];
			rb[4] = b2byte[2];
			rb[5] = b2byte[3];
			rb[6] = b3byte[0];
			rb[7] = b3byte[1];
			rb[8] = b3byte[2];
			rb[9] = b3byte[3];
			rb[10] = b1byte[0];
			rb[11] = b1byte[1];
			rb[12] = b1byte[2];
			rb[13] = b1byte[3];
			
		
			
			for(int i=0; i< bArray.length; i++)
			{
				rb[14+i] = bArray[i];
			}
			String strRb  = bytes2HexString(rb);
			
			String mds = null;
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte [] mdb = md.digest(rb); 
				mds = bytes2HexString(mdb);
			} catch (Exception e1) {
				e1.printStackTrace();
			}			
			// Keeps the middle 16 of the 32 hex digits; the loop below reverses them.
			mds = mds.substring(8,24);
			String rs ="";
			for(int i=mds.length()-1; i>=0;i--)
			{
				rs = rs + mds.charAt(i);
			}
			String rsf1 = strRb+ rs;	
			// Lowercasing is required, since HexStringToBinary knows only lowercase digits; 60+16
			// digits become 38 bytes.
			String rsf = rsf1.toLowerCase();
			
			try {
				String base64Str = Base64.encode(HexStringToBinary(rsf));
				return base64Str;
			} catch (Exception e) {
				// fall back to the plain hex string
			}
			
		return rsf;
	}
	private static byte[] HexStringToBinary(String hexString)
	{
		// High nibble first; an odd trailing character is ignored.
		byte[] bytes = new byte [hexString.length()/2];
		for(int i =0; i< bytes.length; i++)
		{
			byte temp = (byte)(hexStr.indexOf((char)hexString.charAt(i*2))<<4);
			byte temp1 = (byte)hexStr.indexOf((char)hexString.charAt(i*2 + 1));
			bytes[i] = (byte)(temp | temp1);
		}
		return bytes;
	}
	
	/**
	 * Each byte becomes eight characters, high nibble first, e.g. 0xA5 gives "10100101".
	 */
	private static String bytes2BinaryStr(byte[] bArray){
		   String outStr = "";
		   int pos = 0;
		   for(byte b:bArray){
		    //高四位
		    pos = (b&0xF0)>>4;
		    outStr+=binaryArray[pos];
		    //低四位
		    pos=b&0x0F;
		    outStr+=binaryArray[pos];
		    }
		   return outStr;
	}
		
	@SuppressLint("DefaultLocale")
	private static String bytes2HexString(byte[] b) {
	  String ret = "";
	  for (int i = 0; i < b.length; i++) {
	   // Masking with 0xFF keeps negative bytes positive, e.g. -1 gives "FF" and 15 gives "0F".
	   String hex = Integer.toHexString(b[i] & 0xFF);
	   if (hex.length() == 1) {
	    hex = '0' + hex;
	   }
	   ret += hex.toUpperCase();
	  }
	  return ret;
	}
}
