/*
 * Pairs of string transforms. Each encode variant RC4-processes the string's default-charset bytes
 * with a key and returns them as Base64 text. The matching decode Base64-decodes the text, then
 * runs the same RC4 call with the same key. Three pairs use fixed keys and one pair takes the key
 * as pass; text only decodes with the key that encoded it.
 */
package com.sydefen.utils;

import glnk.utils.Base64;
import glnk.utils.RC4Test;

public class RC4_Base64_encode_decode {
	
	public RC4_Base64_encode_decode(){
		
	}
	
	public String encode3(String jsonstring,String pass){//key
		byte[] rc4=RC4Test.RC4(jsonstring.getBytes(),pass);
		String enstring=new String(Base64.encode(rc4));
		return enstring;
	}
	
	public String decode3(String jsonstring,String pass){
		byte[] rc4=RC4Test.RC4(Base64.decode(jsonstring.getBytes()), pass);
		// The bytes become a string in the platform default charset, as getBytes used when
		// encoding, so non-ASCII text round-trips only if both ends share that charset.
		String destring=new String(rc4);
		return destring;
	}

	public String encode3(String jsonstring){
		byte[] rc4=RC4Test.RC4(jsonstring.getBytes(),"YOUR_RC4_KEY_3");
		String enstring=new String(Base64.encode(rc4));
		return enstring;
	}
	
	public String decode3(String jsonstring){
		byte[] rc4=RC4Test.RC4(Base64.decode(jsonstring.getBytes()), "YOUR_RC4_KEY_3");
		String destring=new String(rc4);
		return destring;
	}
	
	public String encode2(String jsonstring){
		byte[] rc4=RC4Test.RC4(jsonstring.getBytes(),"YOUR_RC4_KEY_2");
		String enstring=new String(Base64.encode(rc4));
		return enstring;
	}
	
	public String decode2(String jsonstring){
		byte[] rc4=RC4Test.RC4(Base64.decode(jsonstring.getBytes()), "YOUR_RC4_KEY_2");
		String destring=new String(rc4);
		return destring;
	}
	
	public String encode(String jsonstring){
		byte[] rc4=RC4Test.RC4(jsonstring.getBytes(),"YOUR_RC4_KEY");
		String enstring=new String(Base64.encode(rc4));
		return enstring;
	}
	
	public String decode(String jsonstring){
		byte[] rc4=RC4Test.RC4(Base64.decode(jsonstring.getBytes()), "YOUR_RC4_KEY");
		String destring=new String(rc4);
		return destring;
	}

}
