/*
 * Encodes and decodes values as little-endian bytes: a boolean as one byte, an int as four, a
 * string as an int char count followed by two bytes per char, and an array as an int count
 * followed by its elements. Writers store null as empty, while readers return null for a count of
 * zero or less, so empty values read back as null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamIO {
   public static final void writeBoolean(boolean value, OutputStream output)
       throws IOException {
     if (value) output.write(1);
     else output.write(0);
   } 

   public static final void writeIntArray(int[] value, OutputStream output)
     throws IOException {
   if (value == null) value = new int[0];
   writeInt(value.length, output);
   for (int i = 0; i < value.length; i++) writeInt(value[i], output);
 } 
   
   public static final void writeInt(int value, OutputStream output)
       throws IOException {
     // Low byte first, e.g. 0x12345678 writes 78 56 34 12; write keeps only the low eight bits of
     // each argument.
     output.write(value & 0xFF);
     output.write(value >> 8 & 0xFF);
     output.write(value >> 16 & 0xFF);
     output.write(value >> 24);
   } 

   public static final void writeString(String value, OutputStream output)
       throws IOException {
     if (value == null) value = "";
     char[] chars = value.toCharArray();
     if (chars == null) chars = new char[0];
     writeInt(chars.length, output);
     for (int i = 0; i < chars.length; i++) {
       char c = chars[i];
       output.write(c & 0xFF);
       // '\b' is char 8, so this takes the high byte; 'A' writes 41 00.
       output.write(c >> '\b' & 0xFF);
     } 
   } 

   public static final void writeBytes(byte[] value, OutputStream output)
       throws IOException {
     if (value == null) value = new byte[0];
     writeInt(value.length, output);
     for (int i = 0; i < value.length; i++) output.write(value[i]);
   } 

   public static final void writeStringArray(String[] value, OutputStream output)
       throws IOException {
     if (value == null) value = new String[0];
     writeInt(value.length, output);
     for (int i = 0; i < value.length; i++) writeString(value[i], output);
   } 

   /**
    * Only a byte equal to 1 reads true; end of stream reads false.
    */
   public static final boolean readBoolean(InputStream input) throws IOException {
     boolean ok = false;
     if (input.read() == 1) ok = true;
     return ok;
   } 

   public static final int[] readIntArray(InputStream input)
     throws IOException {
   int size;
   // A negative count, like zero, returns null instead of throwing.
   if ((size = readInt(input)) > 0) {
     int[] value = new int[size];
     for (int i = 0; i < value.length; i++) {
       value[i] = readInt(input);
     }
     return value;
   }
   return null;
 } 

   public static final int readInt(InputStream input) throws IOException {
     // End of stream returns -1, which the mask turns into 255, so a short stream yields a value
     // rather than an error.
     int a = input.read() & 0xFF;
     int b = input.read() & 0xFF;
     int c = input.read() & 0xFF;
     int d = input.read() & 0xFF;
     return a | b << 8 | c << 16 | d << 24;
   } 

   public static final String readString(InputStream input)
       throws IOException {
     int size;
     String value = null;

     char[] chars = null;
     char[] chs = null;
     if ((size = readInt(input)) > 0) {
       chs = new char[size];
       for (int i = 0; i < chs.length; i++) {
         int a = input.read();
         int b = input.read();
         int ch = (a & 0xFF) | (b & 0xFF) << 8;
         // Running out of input mid-string discards the whole string and returns null.
         if (a == -1 || b == -1) {
           chs = null; break;
         }
         chs[i] = ((char)ch);
       }
       chars = chs;
     }
     if (chars != null) {
       value = new String(chars);
     }
     return value;
   } 

   public static final byte[] readBytes(InputStream input)
     throws IOException {
   int size;
   if ((size = readInt(input)) > 0) {
     byte[] bytes = new byte[size];
     try {
       for (int i = 0; i < bytes.length; i++) {
         int c;
         // A short stream or any exception inside the loop returns null.
         if ((c = input.read()) < 0) {
           bytes = null; return null;
         }
         bytes[i] = ((byte)c);
       }
     } catch (Exception localException) {
       bytes = null;
     }

     return bytes;
   }
   return null;
 } 

   public static final String[] readStringArray(InputStream input)
     throws IOException {
   int size;
   if ((size = readInt(input)) > 0) {
     String[] value = new String[size];
     for (int i = 0; i < value.length; i++) {
       // Entries written as empty or null strings read back as null.
       value[i] = readString(input);
     }
     return value;
   }
   return null;
 } 

  
}
