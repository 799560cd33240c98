/*
 * Static helpers for text and byte handling. A hand-written UTF-8 encoder (toUtf8Bytes and
 * writeUtf8Char) feeds urlEncode, which percent-escapes the encoded bytes. urlDecode goes the
 * other way: it collects escaped and plain bytes in a buffer and passes them to readUtf, which
 * decodes them through DataInputStream.readUTF. The rest are independent checks: case-insensitive
 * string equality, blank trimming, byte array equality and a rectangle hit test. Every method is
 * static and no state is shared.
 */
package com.tencent.ibg.utils.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class CodecUtil {
	/**
	 * 返回字符串的 UTF8 编码格式字节数组
	 */
	public static byte[] toUtf8Bytes(String s) {
		int len = s.length();
        // Each char needs at most four bytes in the branches below, so len * 4 always suffices;
        // the array is trimmed to the j bytes actually used.
        byte[] buffer = new byte[len << 2];
        int i = 0;
        int j = 0;
        while (i < len) {
            char c = s.charAt(i);
            // Each char is encoded on its own, so a supplementary character's two surrogate chars
            // come out as three bytes each.
            if (c < 0x80) {
                buffer[j++] = (byte) c;
            } else if (c < 0x800) {
                // E.g. 'é' (0xE9): 0xE9 >> 6 is 3, giving 0xC3, and 0xE9 & 0x3F is 0x29, giving
                // 0xA9.
                buffer[j++] = (byte) ((c >> 6 & 0x1f) | 0xc0);
                buffer[j++] = (byte) ((c & 0x3f) | 0x80);
            } else if (c < 0x10000) {
                buffer[j++] = (byte) ((c >> 12 & 0x0f) | 0xe0);
                buffer[j++] = (byte) ((c >> 6 & 0x3f) | 0x80);
                buffer[j++] = (byte) ((c & 0x3f) | 0x80);
            } else if (c < 0x200000) {
                buffer[j++] = (byte) ((c >> 18 & 0x07) | 0xf0);
                buffer[j++] = (byte) ((c >> 12 & 0x3f) | 0x80);
                buffer[j++] = (byte) ((c >> 6 & 0x3f) | 0x80);
                buffer[j++] = (byte) ((c & 0x3f) | 0x80);
            }
            i++;
        }
        
        // 将字节数组裁剪成实际使用的长度
        byte[] result = new byte[j];
        
        for (int k = 0; k < j; k++){
        	result[k] = buffer[k];
        }
        
        return result;
	}
	
	/**
	 * 比较两个字符串是否相同，不区分大小写
	 */
	public static boolean equalsIgnoreCase(String one, String two) {
        // Any null argument gives false, even when both are null.
        boolean result = false;
        
        if (one == null || two == null) {
            return result;
        }
        if (one.length() != two.length()) {
            return result;
        }
        
        int n = one.length();
        char v1[] = one.toCharArray();
        char v2[] = two.toCharArray();
        
        int i = 0;
        int j = 0;
        while (n-- > 0) {
            char c1 = v1[i++];
            char c2 = v2[j++];
            // The uppercase forms are compared first, then the lowercase forms of those, so
            // characters whose uppercase forms differ but whose lowercase forms agree still match.
            if (c1 != c2) {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
                if (c1 != c2) {
                    c1 = Character.toLowerCase(c1);
                    c2 = Character.toLowerCase(c2);
                    if (c1 != c2) {
                        return result;
                    }
                }
            }
        }
        
        result = true;
        
        return result;
	}
	
	/**
	 * 去除字符串两边的空格符（包括多个），包括空格和回车等
	 */
	public static String trim(String s) {
        int count = s.length();
        int len  = count;
        int st = 0;
        int off      = 0;

        char[] val = s.toCharArray();

        // Any char at or below ' ' (0x20) counts as blank, so tabs, newlines and other control
        // chars are stripped too. A null s throws NullPointerException from s.length().
        while ((st < len) && (val[off + st] <= ' ')) {
            st++;
        }
        while ((st < len) && (val[off + len - 1] <= ' ')) {
            len--;
        }
        
        // When nothing was stripped, the same instance is returned; an all-blank string gives "".
        return ((st > 0) || (len < count)) ? s.substring(st, len) : s;
	}
	
	/**
	 * 读取 UTF 格式的字符串
	 */
	public static String readUtf(byte[] buffer, int index, int len){
		// Any failure, such as malformed bytes or an index range outside buffer, leaves the result
		// as the empty string.
		String result = "";
		DataInputStream input = null;
		ByteArrayInputStream byteArrayInput = null;
		try{
			int size = len + 2;
			byte[] ba = new byte[size];
            // Prepends the two-byte big-endian length that readUTF expects, e.g. len 300 gives
            // 0x01 0x2C; len must fit in 16 bits, since higher bits are dropped.
            ba[0] = (byte) (len >> 8);
            ba[1] = (byte) len;
            System.arraycopy(buffer, index, ba, 2, len);
            
            byteArrayInput = new ByteArrayInputStream(ba);
            input = new DataInputStream(byteArrayInput);
            // readUTF decodes modified UTF-8, so the bytes must form one- to three-byte sequences.
            result = input.readUTF();
            
            input.close();
            byteArrayInput.close();
		}catch (IOException ex) {
        } catch (Exception ex) {
        } finally {
        	if (input != null) {
        		try {
        			input.close();
        		} catch (IOException ex) {
        			
        		}
        	}
        	
        	if (byteArrayInput != null) {
        		try {
        			byteArrayInput.close();
        		} catch (IOException ex) {
        			
        		}
        	}
		}
		
		return result;
	}
	
	/**
	 * 按 UTF8 编码的字符串，并作 URL 编码
	 */
	public static String urlEncode(String s) {
        byte[] bytes = toUtf8Bytes(s);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // a-zA-Z0-9.-*_
            if (bytes[i] >= 'a' && bytes[i] <= 'z' || bytes[i] >= 'A' && bytes[i] <= 'Z' || bytes[i] >= '0' && bytes[i] <= '9' || bytes[i] == '.' || bytes[i] == '-' || bytes[i] == '*' || bytes[i] == '_') {
                sb.append((char) bytes[i]);
            } else if (bytes[i] == ' ') {
                sb.append('+');
            } else {
                sb.append('%');
                // & 0xFF maps negative bytes to 0..255, and OR-ing 0x100 forces three hex digits,
                // of which the first is dropped to keep a leading zero: byte 0x0A gives "10a",
                // then "0A".
                sb.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1).toUpperCase());
            }
        }
        return sb.toString();
    }
	
	/**
	 * 解码一个 URL 编码的字符串
	 */
	public static String urlDecode(String s) {
        char[] latinS = s.toCharArray();
        // At most three bytes are written per char, so four per char is enough.
        byte[] buffer = new byte[latinS.length << 2];
        int count = 0;
        for (int i = 0; i < latinS.length; i++) {
            if (latinS[i] == '%') {
                // Needs two chars after '%'. Otherwise the '%' is kept as a literal byte and the
                // chars after it are handled normally; '+' is never turned back into a space.
                if (i + 2 < latinS.length) {
                    int b1 = hexValue(latinS[i + 1]);
                    int b2 = hexValue(latinS[i + 2]);
                    // E.g. "%C3%A9" gives bytes 0xC3 0xA9, which readUtf turns into 'é'.
                    buffer[count++] = (byte) (b1 << 4 | b2 & 0xF);
                    i = i + 2;
                } else {
                    buffer[count++] = '%';
                }
            } else {
                count += writeUtf8Char(latinS[i], buffer, count);
            }
        }
        // count must fit readUtf's 16-bit length prefix.
        return readUtf(buffer, 0, count);
    }
	
	/**
	 * Returns 0 to 15 for a hex digit of either case and -1 for anything else.
	 */
	public static int hexValue(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        } else if (ch >= 'a' && ch <= 'f') {
            return ch - 'a' + 10;
        } else if (ch >= 'A' && ch <= 'F') {
            return ch - 'A' + 10;
        } else {
            return -1;
        }
    }
	
	/**
	 * Writes the UTF-8 bytes of c starting at arrOffset and returns how many it wrote, 1 to 4, or
	 * 0 when c is 0x200000 or more. The caller must leave room for up to four bytes.
	 */
	public static int writeUtf8Char(int c, byte[] buf, int arrOffset) {
        int retVal = 0;
        if (c < 0x80) { // ascii
            buf[0 + arrOffset] = (byte) (c);
            retVal = 1;
        } else if (c < 0x800) {
            buf[0 + arrOffset] = (byte) ((c >> 6 & 0x1f) | 0xc0);
            buf[1 + arrOffset] = (byte) ((c & 0x3f) | 0x80);
            retVal = 2;
        } else if (c < 0x10000) {
            buf[0 + arrOffset] = (byte) ((c >> 12 & 0x0f) | 0xe0);
            buf[1 + arrOffset] = (byte) ((c >> 6 & 0x3f) | 0x80);
            buf[2 + arrOffset] = (byte) ((c & 0x3f) | 0x80);
            retVal = 3;
        } else if (c < 0x200000) {
            buf[0 + arrOffset] = (byte) ((c >> 18 & 0x07) | 0xf0);
            buf[1 + arrOffset] = (byte) ((c >> 12 & 0x3f) | 0x80);
            buf[2 + arrOffset] = (byte) ((c >> 6 & 0x3f) | 0x80);
            buf[3 + arrOffset] = (byte) ((c & 0x3f) | 0x80);
            retVal = 4;
        }
        return retVal;
    }
	
	/**
	 * Both null counts as equal and one null as unequal. Otherwise the arrays match when they are
	 * the same reference, or have the same length and equal bytes at every index.
	 */
	public static boolean equalsBytes(byte[] arr1, byte[] arr2) {
	    if ((arr1 == null) && (arr2 == null)) {
	        return true;
	    } else if ((arr1 == null) || (arr2 == null)) {
	        return false;
	    }
	    if (arr1 == arr2) {
	        return true;
	    }
	    if (arr1.length != arr2.length) {
	        return false;
	    }
	    for (int i = 0; i < arr1.length; i++) {
	        if (arr1[i] != arr2[i]) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Half-open test: the left and top edges are inside, the right and bottom edges outside. With
	 * curPointx 0 and width 10, x 9 is inside and x 10 is not.
	 */
	public static boolean inRect(int x, int y, int curPointx, int curPointy, int width, int height) {
	    if (x < curPointx || x >= curPointx + width ||
	            y < curPointy || y >= curPointy + height) {
	        return false;
	    }
	    return true;
	}
	
	public static void print(String s) {
		System.out.println(s);
	}
}
