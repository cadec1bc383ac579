/*
 * Decides a file's type by reading its first bytes and comparing them with fixed byte signatures,
 * and maps image MIME types to file extensions. isValidPNG goes further than the other checks:
 * after the signature it inspects two later header bytes and separates files that fail the
 * signature from ones that match it but carry disallowed values. The file checks turn read errors
 * into a negative answer instead of throwing.
 */
package com.galtatec.Library.File;

import com.galtatec.Library.Debug.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class MediaFileUtil {

    /**
     * Eight unsigned values that must open every file isValidPNG accepts; they are longs so
     * headerMatches can compare them with byteValue's 0 to 255 results.
     */
    public static final long[] PNG_CONSTANT = new long[]{137, 80, 78, 71, 13, 10, 26, 10};
    /**
     * Signatures for isMP4_1 through isMP4_4; index 3 of each is never compared by those methods,
     * so the value stored there does not affect matching.
     */
    public static final long[] MP4_1 = new long[]{0, 0, 0, 20, 102, 116, 121, 112, 105, 115, 111, 109};
    public static final long[] MP4_2 = new long[]{0, 0, 0, 24, 102, 116, 121, 112, 51, 103, 112, 53};
    public static final long[] MP4_3 = new long[]{0, 0, 0, 24, 102, 116, 121, 112, 109, 112, 52, 50};
    public static final long[] MP4_4 = new long[]{0, 0, 0, 28, 102, 116, 121, 112, 77, 83, 78, 86, 1, 41, 0, 70, 77, 83, 78, 86, 109, 112, 52, 50};

    /**
     * Masks away sign extension so a byte reads as 0 to 255; for example the byte -119 becomes
     * 137.
     */
    public static long byteValue(byte data) {
        return data & 0xFF;
    }

    /**
     * NOT_PNG covers unreadable files and signature mismatches, CORRUPT_PNG a matching signature
     * with a disallowed byte at index 24 or 25.
     */
    public enum PNGValue {
        NOT_PNG, VALID_PNG, CORRUPT_PNG
    }

    /**
     * Starts from VALID_PNG and downgrades it: a file shorter than 26 bytes makes readFully throw,
     * giving NOT_PNG, and the later byte checks only run when that read succeeded.
     */
    public static PNGValue isValidPNG(File f) {
        PNGValue ret = PNGValue.VALID_PNG;
        byte[] pngHeader = new byte[26];
        try {
            RandomAccessFile r = new RandomAccessFile(f, "r");
            try {
                r.readFully(pngHeader);
            } catch (IOException e) {
                Log.printStackTrace(e);
                ret = PNGValue.NOT_PNG;
            } finally {
                try {
                    r.close();
                } catch (Exception ignore) {
                }
            }
            if (ret != PNGValue.NOT_PNG) {
                if (headerMatches(pngHeader)) {
                    final byte colorType = pngHeader[25];
                    // Index 25 is checked before index 24, so a file failing both is logged only
                    // for its color type.
                    if (!matchesColorType(colorType)) {
                        Log.v("WedPics.Debug.MediaStore", "failing PNG on colortype for: " + f.getPath());
                        ret = PNGValue.CORRUPT_PNG;
                    } else {
                        final byte bitDepth = pngHeader[24];
                        if (!matchesBitDepth(bitDepth)) {
                            Log.v("WedPics.Debug.MediaStore", "failing PNG on bitDepth for: " + f.getPath());
                            ret = PNGValue.CORRUPT_PNG;
                        }
                    }
                } else {
                    Log.v("WedPics.Debug.MediaStore", "failing PNG on header for: " + f.getPath());
                    ret = PNGValue.NOT_PNG;
                }
            }
        } catch (FileNotFoundException e) {
            Log.v("WedPics.Debug.MediaStore", "failing PNG on FileNotFoundException for: " + f.getPath());
            Log.printStackTrace(e);
            ret = PNGValue.NOT_PNG;
        } catch (Exception e) {
            Log.v("WedPics.Debug.MediaStore", "failing PNG on Exception for: " + f.getPath());
            ret = PNGValue.NOT_PNG;
        }

        return ret;
    }

    /**
     * Returns false for null or arrays shorter than eight, otherwise compares each leading byte
     * after unsigning it and stops at the first difference.
     */
    public static boolean headerMatches(final byte[] input) {
        boolean ret = false;
        if (input != null && input.length >= PNG_CONSTANT.length) {
            ret = true;
            int i = 0;
            while (i < PNG_CONSTANT.length) {
                if (MediaFileUtil.byteValue(input[i]) != PNG_CONSTANT[i]) {
                    ret = false;
                    break;
                }
                i++;
            }
        }
        return ret;
    }

    /**
     * Both this and matchesBitDepth accept a fixed set of small values; since value is a signed
     * byte, anything above 127 arrives negative and always fails.
     */
    public static boolean matchesColorType(final byte value) {
        boolean ret = true;
        if (value != 0 && value != 2 && value != 3 && value != 4 && value != 6) {
            Log.v("WedPics.Debug.MediaStore", "failed PNG colortype is: " + value);
            ret = false;
        }
        return ret;
    }

    public static boolean matchesBitDepth(final byte value) {
        return value == 1 || value == 2 || value == 4 || value == 8 || value == 16;
    }

    /**
     * Reads exactly 24 bytes, so any file shorter than that returns false even though three of the
     * four signatures are only 12 bytes long; the file passes if any one signature matches.
     */
    public static boolean isMP4(final File videoFile) {
        boolean ret = false;
        byte[] mp4Header = new byte[24];
        try {
            RandomAccessFile r = new RandomAccessFile(videoFile, "r");
            r.readFully(mp4Header);
            r.close();
        } catch (Exception e) {
            return false;
        }
        if (isMP4_1(mp4Header) || isMP4_2(mp4Header) || isMP4_3(mp4Header) || isMP4_4(mp4Header)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Compares indexes 0 to 11 except 3, leaving the fourth byte free; each signed byte is
     * compared to the long directly, which matches only because every value in the MP4 arrays is
     * below 128.
     */
    public static boolean isMP4_1(final byte[] header) {
        boolean ret = false;
        if (header.length >= MP4_1.length) {
            ret = true;
            ret &= header[0] == MP4_1[0];
            ret &= header[1] == MP4_1[1];
            ret &= header[2] == MP4_1[2];
            ret &= header[4] == MP4_1[4];
            ret &= header[5] == MP4_1[5];
            ret &= header[6] == MP4_1[6];
            ret &= header[7] == MP4_1[7];
            ret &= header[8] == MP4_1[8];
            ret &= header[9] == MP4_1[9];
            ret &= header[10] == MP4_1[10];
            ret &= header[11] == MP4_1[11];
        }
        return ret;
    }

    /**
     * Same comparison as isMP4_1 but against MP4_2, again skipping index 3.
     */
    public static boolean isMP4_2(final byte[] header) {
        boolean ret = false;
        if (header.length >= MP4_2.length) {
            ret = true;
            ret &= header[0] == MP4_2[0];
            ret &= header[1] == MP4_2[1];
            ret &= header[2] == MP4_2[2];
            ret &= header[4] == MP4_2[4];
            ret &= header[5] == MP4_2[5];
            ret &= header[6] == MP4_2[6];
            ret &= header[7] == MP4_2[7];
            ret &= header[8] == MP4_2[8];
            ret &= header[9] == MP4_2[9];
            ret &= header[10] == MP4_2[10];
            ret &= header[11] == MP4_2[11];
        }
        return ret;
    }

    public static boolean isMP4_3(final byte[] header) {
        boolean ret = false;
        if (header.length >= MP4_3.length) {
            ret = true;
            ret &= header[0] == MP4_3[0];
            ret &= header[1] == MP4_3[1];
            ret &= header[2] == MP4_3[2];
            ret &= header[4] == MP4_3[4];
            ret &= header[5] == MP4_3[5];
            ret &= header[6] == MP4_3[6];
            ret &= header[7] == MP4_3[7];
            ret &= header[8] == MP4_3[8];
            ret &= header[9] == MP4_3[9];
            ret &= header[10] == MP4_3[10];
            ret &= header[11] == MP4_3[11];
        }
        return ret;
    }

    /**
     * Checks all 24 positions except index 3, so it needs a header of at least 24 bytes, which
     * isMP4 always supplies.
     */
    public static boolean isMP4_4(final byte[] header) {

        boolean ret = false;
        if (header.length >= MP4_4.length) {
            ret = true;
            ret &= header[0] == MP4_4[0];
            ret &= header[1] == MP4_4[1];
            ret &= header[2] == MP4_4[2];

            ret &= header[4] == MP4_4[4];
            ret &= header[5] == MP4_4[5];
            ret &= header[6] == MP4_4[6];
            ret &= header[7] == MP4_4[7];
            ret &= header[8] == MP4_4[8];
            ret &= header[9] == MP4_4[9];

            ret &= header[10] == MP4_4[10];
            ret &= header[11] == MP4_4[11];
            ret &= header[12] == MP4_4[12];
            ret &= header[13] == MP4_4[13];

            ret &= header[14] == MP4_4[14];
            ret &= header[15] == MP4_4[15];
            ret &= header[16] == MP4_4[16];
            ret &= header[17] == MP4_4[17];

            ret &= header[18] == MP4_4[18];
            ret &= header[19] == MP4_4[19];

            ret &= header[20] == MP4_4[20];
            ret &= header[21] == MP4_4[21];
            ret &= header[22] == MP4_4[22];
            ret &= header[23] == MP4_4[23];
        }
        return ret;
    }

    /**
     * Returns true when the first two bytes are 0xFF then 0xD8; the casts to byte are needed
     * because Java bytes are signed and the int 0xFF would never equal one. Unreadable files or
     * files under two bytes give false.
     */
    public static boolean isJPG(final File imageFile) {
        byte[] jpgHeader = new byte[2];
        try {
            RandomAccessFile r = new RandomAccessFile(imageFile, "r");
            r.readFully(jpgHeader);
            r.close();
        } catch (Exception e) {
            return false;
        }
        boolean ret = true;
        if ((jpgHeader[0] != (byte) 0xFF) || (jpgHeader[1] != (byte) 0xD8)) {
            ret = false;
        }
        return ret;
    }

    /**
     * Lowercases with Locale.US so the match does not depend on the default locale, e.g.
     * "IMAGE/JPEG" gives ".jpg"; null and unlisted types give an empty string, never null.
     */
    public static String getExtensionForMimeType(final String mimeType) {
        String ret = "";
        if (mimeType == null) {
            ret = "";
        } else {
            final String mime = mimeType.toLowerCase(Locale.US);
            switch (mime) {
                case "image/gif":
                    ret = ".gif";
                    break;
                case "image/jpg":
                case "image/jpeg":
                case "image/pjpeg":
                    ret = ".jpg";
                    break;
                case "image/png":
                    ret = ".png";
                    break;
                case "image/tiff":
                    ret = ".tiff";
                    break;
                case "image/bmp":
                    ret = ".bmp";
                    break;
                default:
                    ret = "";
                    break;
            }
        }
        return ret;
    }

}
