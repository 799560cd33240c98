/*
 * Static helpers for the feedback network layer: MD5 and file digests, hex formatting, Java
 * serialization, date arithmetic, zipping one file, appending text to external storage, and
 * building a RequestPackage. Payloads go through encodeData, which compresses and then encrypts,
 * and come back through decodeData, which decrypts and then decompresses. Each private codec step
 * passes data through unchanged when its type is -1, and returns null on failure. A null from the
 * first step therefore carries through the second to the caller. The two date formatters are
 * static fields shared by every caller.
 */
package com.tencent.feedback.network;

import base.util.codec.crypto.CryptorFactory;
import base.util.codec.crypto.Cryptor;
import base.util.codec.zip.Compressor;
import base.util.codec.zip.CompressorFactory;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import common.RequestPackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeedbackUtil {
    public FeedbackUtil() {
    }

    /**
     * Shared by formatDateTime; uses the default locale and time zone.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Date-only pattern; getTodayMillis formats with it and parses back to drop the time of day.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    public static String formatDateTime(Date date) {
        // A null date gives null rather than throwing.
        if (date == null) return null;
        return dateTimeFormat.format(date);
    }


    /**
     * Returns the upper-case hex MD5 of the string's bytes in the platform default charset, or
     * null for null or empty input or when MD5 is unavailable.
     */
    public static String md5(String string) {
        String strMD5 = null;
        if (string == null || string.length() == 0) {
            return strMD5;
        }
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            FeedbackLog.error(e.getMessage());
            return strMD5;
        }
        messageDigest.update(string.getBytes());
        byte[] byteArray = messageDigest.digest();
        if (byteArray == null) {
            strMD5 = "";
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            String subStr = null;

            for (int i = 0; i < byteArray.length; i++) {
                // Masking with 255 gives the unsigned byte value: byte -1 becomes 255, which is
                // "ff", rather than a negative int with a long hex form.
                subStr = Integer.toHexString(byteArray[i] & 255);
                // Single-digit values are padded so that each byte gives two characters: byte 10
                // gives "a", written as "0a", for 32 characters in all.
                if (subStr.length() == 1) {
                    stringBuffer.append("0");
                }

                stringBuffer.append(subStr);
            }

            strMD5 = stringBuffer.toString().toUpperCase();
        }

        return strMD5;
    }


    /**
     * Gives the process's Linux uid as a prefix with a trailing space, e.g. uid 10123 gives
     * "U[10123] ".
     */
    public static String getUidPrefix() {
        int uid = Process.myUid();
        String uidPre = String.format("U[%s] ", new Object[]{Integer.valueOf(uid)});
        return uidPre;
    }


    /**
     * Adds the offset to the current wall-clock millis; a negative offset gives a time in the
     * past.
     */
    public static long getFutureTime(long offsetMillis) {
        long nowTime = (new Date()).getTime();
        return nowTime + offsetMillis;
    }


    /**
     * Returns the Java-serialized bytes, or null when obj is null, is not Serializable, or writing
     * fails.
     */
    public static byte[] serialize(Object obj) {
        byte[] result = null;
        FeedbackLog.debug("getS obj");
        if (obj != null && Serializable.class.isInstance(obj)) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = null;

            try {
                objectStream = new ObjectOutputStream(byteStream);
                objectStream.writeObject(obj);
                // ObjectOutputStream buffers internally, so it is flushed before the byte array is
                // taken, or the snapshot could miss the tail.
                objectStream.flush();
                result = byteStream.toByteArray();
            } catch (Throwable t) {
                t.printStackTrace();
                FeedbackLog.error(t.getMessage());
                return result;
            } finally {
                if (objectStream != null) {
                    try {
                        objectStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    byteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        return result;
    }


    /**
     * Reverses serialize; returns null for null data or when the stream header or object cannot be
     * read, and the caller must cast the result.
     */
    public static Object deserialize(byte[] data) {
        Object result = null;
        FeedbackLog.debug("getDS obj");
        if (data != null && data.length >= 0) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            ObjectInputStream objectStream = null;

            try {
                objectStream = new ObjectInputStream(byteStream);
                result = objectStream.readObject();
            } catch (Throwable t) {
                t.printStackTrace();
                FeedbackLog.error(t.getMessage());
                return result;
            } finally {
                if (objectStream != null) {
                    try {
                        objectStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    byteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        return result;
    }


    /**
     * Type -1 means no encryption, and data comes back unchanged. A null Cryptor for the type, or
     * any exception from it, gives null.
     */
    private static byte[] encrypt(byte[] data, int encryptType, String key) {
        if (data != null && encryptType != -1) {
            try {
                Cryptor proxy = CryptorFactory.get(encryptType);
                if (proxy == null) {
                    return null;
                }

                // The key is set on the Cryptor before each use, so the call depends on that key
                // and not on an earlier one.
                proxy.setKey(key);
                data = proxy.encrypt(data);
            } catch (Throwable t) {
                t.printStackTrace();
                FeedbackLog.debug("err enD: %s", new Object[]{t.toString()});
                data = null;
            }
        }

        return data;
    }


    /**
     * Mirror of encrypt: the same type and key must be used as when encoding, or the result is
     * null or wrong.
     */
    private static byte[] decrypt(byte[] data, int encryptType, String key) {
        if (data != null && encryptType != -1) {
            try {
                Cryptor proxy = CryptorFactory.get(encryptType);
                if (proxy == null) {
                    return null;
                }

                proxy.setKey(key);
                data = proxy.decrypt(data);
            } catch (Throwable t) {
                t.printStackTrace();
                FeedbackLog.debug("err unD: %s", new Object[]{t.toString()});
                data = null;
            }
        }

        return data;
    }


    /**
     * Type -1 means no compression and returns data as is; an unknown type or a compressor failure
     * returns null.
     */
    private static byte[] compress(byte[] data, int zipType) {
        if (data != null && zipType != -1) {
            FeedbackLog.info("zp: %s len: %s", new Object[]{Integer.valueOf(zipType), Integer.valueOf(data.length)});

            try {
                Compressor proxy = CompressorFactory.get(zipType);
                if (proxy == null) {
                    return null;
                }

                data = proxy.compress(data);
            } catch (Throwable t) {
                t.printStackTrace();
                FeedbackLog.debug("err zp : %s", new Object[]{t.toString()});
                data = null;
            }
        }

        return data;
    }


    /**
     * Mirror of compress, with the same -1 pass-through and null-on-failure rules.
     */
    private static byte[] decompress(byte[] data, int zipType) {
        if (data != null && zipType != -1) {
            FeedbackLog.info("unzp: %s len: %s", new Object[]{Integer.valueOf(zipType), Integer.valueOf(data.length)});

            try {
                Compressor proxy = CompressorFactory.get(zipType);
                if (proxy == null) {
                    return null;
                }

                data = proxy.decompress(data);
            } catch (Throwable t) {
                t.printStackTrace();
                FeedbackLog.error("err unzp" + t.toString());
                data = null;
            }
        }

        return data;
    }


    /**
     * Returns null when productInfo is null or when any setter throws; otherwise a request
     * carrying the product fields, command, type bytes and payload.
     */
    public static RequestPackage buildRequest(int cmd, ProductInfo productInfo, byte[] buffer, int zipType, int encryptType) {
        FeedbackLog.debug("en2Req ");
        if (productInfo == null) {
            FeedbackLog.error("err en2Req 1R");
            return null;
        } else {
            RequestPackage request = null;

            try {
                request = new RequestPackage();
                // Holds productInfo's monitor while copying its fields, so the copy is not
                // interleaved with other code that locks the same object.
                synchronized (productInfo) {
                    request.setHardware_os(productInfo.getHardwareOs());
                    request.setPlatformId(productInfo.getPlatformId());
                    request.setProductId(productInfo.getProductId());
                    request.setProductVersion(productInfo.getProductVersion());
                    request.setSdkId(productInfo.getSdkId());
                    request.setSdkVersion(productInfo.getSdkVersion());
                    request.setQua(productInfo.getQua());

                    request.setProductIdentity(productInfo.getProductIdentity());
                    request.setReserved(productInfo.getReserved());
                }

                request.setCmd(cmd);
                // The types are narrowed to byte, so values above 127 wrap: 200 is stored as -56,
                // while -1 stays -1.
                request.setEncryType((byte) encryptType);
                request.setZipType((byte) zipType);
                // A null payload becomes an empty array, so the request always carries a non-null
                // buffer.
                if (buffer == null) {
                    buffer = "".getBytes();
                }

                request.setSBuffer(buffer);
            } catch (Throwable t) {
                t.printStackTrace();
                request = null;
            }

            return request;
        }
    }


    /**
     * Compresses first and encrypts second, because encrypted bytes no longer compress well. With
     * both types -1, the input comes back unchanged.
     */
    public static byte[] encodeData(byte[] data, int zipType, int encryptType, String key) {
        try {
            if (data == null) {
                return null;
            }

            // If compress returns null, encrypt skips its work because of its null check, and the
            // result is null.
            data = compress(data, zipType);
            data = encrypt(data, encryptType, key);
        } catch (Throwable t) {
            t.printStackTrace();
            data = null;
        }

        return data;
    }

    /**
     * The steps run in the reverse of encodeData's order: decryption must undo the outer layer
     * before decompression can read the inner one.
     */
    public static byte[] decodeData(byte[] data, int zipType, int encryptType, String key) {
        try {
            if (data == null) {
                return null;
            }

            data = decrypt(data, encryptType, key);
            data = decompress(data, zipType);
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }

        return data;
    }


    /**
     * Formatting today's date and parsing it back gives local midnight in millis; it returns -1 if
     * parsing fails.
     */
    public static long getTodayMillis() {
        long todayMillis = -1L;

        try {
            String dateStr = dateFormat.format(new Date());
            todayMillis = dateFormat.parse(dateStr).getTime();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return todayMillis;
    }


    /**
     * Returns the raw digest bytes of the file, 16 for MD5 or 20 for SHA-1. It returns null for an
     * empty path, a missing or unreadable file, or a read error.
     */
    public static byte[] getFileDigest(String sFilePath, String sDigest) {
        if (sFilePath != null && sFilePath.length() != 0) {
            File sFile = new File(sFilePath);
            byte[] result;
            if (sFile.exists() && sFile.canRead()) {
                FileInputStream inputStream = null;
                byte[] failedResult = null;

                try {
                    inputStream = new FileInputStream(sFile);
                    MessageDigest e = null;
                    // Only "MD5" and "SHA-1" are accepted, in any case; a null, empty or other
                    // name falls back to MD5, so "sha-1" selects SHA-1 and "SHA-256" selects MD5.
                    if (sDigest != null && sDigest.length() != 0) {
                        if (!sDigest.equalsIgnoreCase("MD5") && !sDigest.equalsIgnoreCase("SHA-1")) {
                            sDigest = "MD5";
                        }
                    } else {
                        sDigest = "MD5";
                    }

                    e = MessageDigest.getInstance(sDigest.toUpperCase());
                    byte[] buffer = new byte[4096];

                    int len;
                    // Reads in 4 KB chunks and feeds only the len bytes read each time, so a short
                    // final read adds no stale buffer bytes.
                    while ((len = inputStream.read(buffer)) != -1) {
                        e.update(buffer, 0, len);
                    }

                    inputStream.close();
                    byte[] digestBytes = e.digest();
                    result = digestBytes;
                    return result;
                } catch (IOException ioException) {
                    // falls through and returns null
                } catch (NoSuchAlgorithmException algorithmException) {
                    // falls through and returns null
                }

                // Reached only after an exception, since the success path closes the stream and
                // returns inside the try.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }

                result = failedResult;
            } else {
                result = null;
            }

            return result;
        } else {
            return null;
        }
    }


    /**
     * Writes srcFile as the single entry of a new zip at destFile, named after the source file's
     * name. It returns true only when the entry is written and closed.
     */
    public static boolean zipFile(File srcFile, File destFile, int option) {
        boolean result = false;
        FeedbackLog.debug("ZF start");
        // Source and destination must be distinct non-null files, since the destination is
        // truncated while the source is read.
        if (srcFile != null && destFile != null && !srcFile.equals(destFile)) {
            if (srcFile.exists() && srcFile.canRead()) {
                try {
                    // Creates missing parent folders and the destination file first; a failure
                    // here, including a destination with no parent, returns false.
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }

                    if (!destFile.exists()) {
                        destFile.createNewFile();
                    }
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    return result;
                }

                if (destFile.exists() && destFile.canRead()) {
                    FileInputStream inputStream = null;
                    ZipOutputStream zipStream = null;

                    try {
                        inputStream = new FileInputStream(srcFile);
                        zipStream = new ZipOutputStream(new FileOutputStream(destFile));
                        // 8 is ZipOutputStream.DEFLATED, so the entry is compressed and needs no
                        // sizes or CRC given in advance.
                        zipStream.setMethod(8);
                        zipStream.putNextEntry(new ZipEntry(srcFile.getName()));
                        byte[] buffer = new byte[5000];

                        int len;
                        // Stops on a read of 0 as well as end of stream; FileInputStream returns 0
                        // only for a zero-length buffer, which this 5000-byte buffer is not.
                        while ((len = inputStream.read(buffer)) > 0) {
                            zipStream.write(buffer, 0, len);
                        }

                        zipStream.flush();
                        zipStream.closeEntry();
                        result = true;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Closing the zip stream writes the central directory; without it the
                        // archive would not be readable.
                        if (zipStream != null) {
                            try {
                                zipStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    FeedbackLog.debug("ZF end");
                }
            } else {
                FeedbackLog.info("!sFile.exists() || !sFile.canRead(),pls check ,return!");
            }

            return result;
        } else {
            FeedbackLog.info("err ZF 1R!");
            return result;
        }
    }


    /**
     * Two hex digits per byte. A negative Byte formatted with %02x is shown unsigned, so -1 gives
     * "ff". Null gives an empty string rather than null.
     */
    public static String toHexString(byte[] bytes, boolean upperCase) {
        if (bytes == null) {
            return "";
        }
        int length = bytes.length;
        // Capacity is twice the byte count, exactly the output length, so the buffer need not
        // grow.
        StringBuffer buffer = new StringBuffer(length << 1);
        Formatter formatter = new Formatter(buffer);

        for (int i = 0; i < length; ++i) {
            formatter.format("%02x", new Object[]{Byte.valueOf(bytes[i])});
        }

        formatter.close();
        return upperCase ? buffer.toString().toUpperCase() : buffer.toString().toLowerCase();
    }


    /**
     * Appends text to a file under a fixed folder named after the app's package on external
     * storage. Static synchronized, so calls from different threads run one at a time.
     */
    public static synchronized void saveToSdCard(Context ctx, String sSymbol, String sContent) {
        FeedbackLog.debug("sv sd start");
        // Null content, or content that is only whitespace, writes nothing.
        if (sContent != null && sContent.trim().length() > 0) {
            String sDir = null;
            // "mounted" is the value of Environment.MEDIA_MOUNTED; with no writable external
            // storage the call only logs and returns.
            if (Environment.getExternalStorageState().equals("mounted")) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                String packageNamePath = "/Acmesoft/" + AppUtil.getPackageName(ctx);
                sDir = packageNamePath;
                // sSymbol is appended straight onto the directory string, so it needs its own
                // leading slash, as in "/log.txt".
                File file = new File(sdCardDir, sDir + sSymbol);

                try {
                    if (!file.exists()) {
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }

                        file.createNewFile();
                    }

                    FileOutputStream outputStream = null;

                    try {
                        // start over once the file has reached 5000 bytes
                        if (file.length() >= 5000L) {
                            outputStream = new FileOutputStream(file, false);
                        } else {
                            outputStream = new FileOutputStream(file, true);
                        }

                        outputStream.write(sContent.getBytes("UTF-8"));
                        outputStream.flush();
                    } catch (Throwable t) {
                        FeedbackLog.error("err can't write!");
                        t.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            // An exception from this close propagates out of the inner try and is
                            // caught and printed by the outer catch.
                            outputStream.close();
                        }

                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            FeedbackLog.debug("sv sd end");
        }
    }
}
