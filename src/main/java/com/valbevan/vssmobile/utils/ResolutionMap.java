/*
 * Translates between video resolution names and width*height strings for PAL and NTSC video modes,
 * and trims a fixed table of bitrates to a caller's min/max range. A static initializer fills four
 * HashMaps once when the class loads: name-to-size and size-to-name for each mode. getResolution
 * and getResolutionName pick the PAL maps when the mode string is exactly "PAL" and the NTSC maps
 * for any other value. Lookups return null for keys not in the tables.
 */
package com.valbevan.vssmobile.utils;

import java.util.Arrays;
import java.util.HashMap;

public class ResolutionMap {
    /**
     * Keys are names such as "CIF" or "2592 * 1520" (some with spaces); values are sizes written
     * without spaces, e.g. "352*288".
     */
    private static HashMap<String, String> palResolutionByName = new HashMap<String, String>();
    /**
     * Reverse map, keyed by the unspaced "width*height" string that getResolutionName builds.
     */
    private static HashMap<String, String> palNameByResolution = new HashMap<String, String>();
    /**
     * NTSC tables repeat the PAL entries except D1, 2CIF, HD1, CIF, QCIF and 960H, which use NTSC
     * heights; e.g. D1 is 704*480 here but 704*576 for PAL.
     */
    private static HashMap<String, String> ntscResolutionByName = new HashMap<String, String>();
    private static HashMap<String, String> ntscNameByResolution = new HashMap<String, String>();

    /**
     * Ascending bitrate steps from 32 to 22528, 32 entries; getBitRateRange slices this table and
     * relies on it being sorted to produce a contiguous range.
     */
    private static int[] bitRates = {32, 48, 64, 80, 96, 128, 160, 192, 224, 256, 320, 384, 448, 512, 640, 768, 896, 1024, 1280, 1536, 1792, 2048, 4096, 6144, 8192, 10240, 12288, 14336, 16384, 18432, 20480, 22528};

    static {
        // Names map to sizes in this block; where a name is put twice, HashMap keeps the later
        // value.
        palResolutionByName.put("D1", "704*576");
        palResolutionByName.put("2CIF", "352*576");
        palResolutionByName.put("HD1", "704*288");
        palResolutionByName.put("CIF", "352*288");
        palResolutionByName.put("QCIF", "176*144");
        palResolutionByName.put("VGA", "640*480");
        palResolutionByName.put("QVGA", "320*240");
        palResolutionByName.put("SVCD", "480*480");
        palResolutionByName.put("QQVGA", "160*128");
        palResolutionByName.put("SVGA", "800*592");
        palResolutionByName.put("480P", "848*480");
        palResolutionByName.put("XVGA", "1024*768");
        palResolutionByName.put("WXGA", "1280*800");
        palResolutionByName.put("SXGA", "1280*960");
        palResolutionByName.put("WSXGA", "1600*1024");
        palResolutionByName.put("UXGA", "1600*1200");
        palResolutionByName.put("WUXGA", "1920*1200");
        palResolutionByName.put("LTF", "240*192");
        palResolutionByName.put("720", "1280*720");
        palResolutionByName.put("1080", "1920*1080");
        palResolutionByName.put("1.3M", "1280*960");
        palResolutionByName.put("960H", "960*576");
        palResolutionByName.put("HD960", "1280*960");
        palResolutionByName.put("HD1024", "1280*1024");
        palResolutionByName.put("Half-1080P", "960*1080");
        palResolutionByName.put("Half-4MP", "1280*1440");
        palResolutionByName.put("2.5M", "1872*1408");
        palResolutionByName.put("3MP", "1920*1536");
        palResolutionByName.put("4MP", "2560*1440");
        // Replaced by the second "4M" put at the end of the block, so getResolution(mode, "4M")
        // returns 2560*1440.
        palResolutionByName.put("4M", "2688*1520");
        palResolutionByName.put("5M", "3072*1728");
        palResolutionByName.put("8M", "3840*2160");
        palResolutionByName.put("12M", "4000*3000");
        // Replaced by the later "2592 * 1520" put, so this name finally maps to 2592*1520, not
        // 2560*1920.
        palResolutionByName.put("2592 * 1520", "2560*1920");
        palResolutionByName.put("2304 * 1296", "2304*1296");
        palResolutionByName.put("2048 * 1520", "2048*1520");
        palResolutionByName.put("1536 * 1536", "1536*1536");
        palResolutionByName.put("4096 * 2160", "4096*2160");
        palResolutionByName.put("2592 * 1944", "2592*1944");
        palResolutionByName.put("1792 * 980", "1792*980");
        palResolutionByName.put("3744 * 1408", "3744*1408");
        // Distinct from "3MP" (1920*1536): "3M" maps to 2048*1536.
        palResolutionByName.put("3M", "2048*1536");
        palResolutionByName.put("1216 * 1024", "1216*1024");
        palResolutionByName.put("1408 * 1024", "1408*1024");
        palResolutionByName.put("3296 * 2472", "3296*2472");
        palResolutionByName.put("2560 * 1600", "2560*1600");
        palResolutionByName.put("2592 * 1520", "2592*1520");
        palResolutionByName.put("4M", "2560*1440");

        // NTSC name-to-size entries, in the same order as the PAL block, so the two lists can be
        // compared entry by entry.
        ntscResolutionByName.put("D1", "704*480");
        ntscResolutionByName.put("2CIF", "352*480");
        ntscResolutionByName.put("HD1", "704*240");
        ntscResolutionByName.put("CIF", "352*240");
        ntscResolutionByName.put("QCIF", "176*120");
        ntscResolutionByName.put("VGA", "640*480");
        ntscResolutionByName.put("QVGA", "320*240");
        ntscResolutionByName.put("SVCD", "480*480");
        ntscResolutionByName.put("QQVGA", "160*128");
        ntscResolutionByName.put("SVGA", "800*592");
        ntscResolutionByName.put("480P", "848*480");
        ntscResolutionByName.put("XVGA", "1024*768");
        ntscResolutionByName.put("WXGA", "1280*800");
        ntscResolutionByName.put("SXGA", "1280*960");
        ntscResolutionByName.put("WSXGA", "1600*1024");
        ntscResolutionByName.put("UXGA", "1600*1200");
        ntscResolutionByName.put("WUXGA", "1920*1200");
        ntscResolutionByName.put("LTF", "240*192");
        ntscResolutionByName.put("720", "1280*720");
        ntscResolutionByName.put("1080", "1920*1080");
        ntscResolutionByName.put("1.3M", "1280*960");
        // 960H uses 480 lines here, against 576 in the PAL table.
        ntscResolutionByName.put("960H", "960*480");
        ntscResolutionByName.put("HD960", "1280*960");
        ntscResolutionByName.put("HD1024", "1280*1024");
        ntscResolutionByName.put("Half-1080P", "960*1080");
        ntscResolutionByName.put("Half-4MP", "1280*1440");
        ntscResolutionByName.put("2.5M", "1872*1408");
        ntscResolutionByName.put("3MP", "1920*1536");
        ntscResolutionByName.put("4MP", "2560*1440");
        ntscResolutionByName.put("4M", "2688*1520");
        ntscResolutionByName.put("5M", "3072*1728");
        ntscResolutionByName.put("8M", "3840*2160");
        ntscResolutionByName.put("12M", "4000*3000");
        ntscResolutionByName.put("2592 * 1520", "2560*1920");
        ntscResolutionByName.put("2304 * 1296", "2304*1296");
        ntscResolutionByName.put("2048 * 1520", "2048*1520");
        ntscResolutionByName.put("1536 * 1536", "1536*1536");
        ntscResolutionByName.put("4096 * 2160", "4096*2160");
        ntscResolutionByName.put("2592 * 1944", "2592*1944");
        ntscResolutionByName.put("1792 * 980", "1792*980");
        ntscResolutionByName.put("3744 * 1408", "3744*1408");
        ntscResolutionByName.put("3M", "2048*1536");
        ntscResolutionByName.put("1216 * 1024", "1216*1024");
        ntscResolutionByName.put("1408 * 1024", "1408*1024");
        ntscResolutionByName.put("3296 * 2472", "3296*2472");
        ntscResolutionByName.put("2560 * 1600", "2560*1600");
        ntscResolutionByName.put("2592 * 1520", "2592*1520");
        ntscResolutionByName.put("4M", "2560*1440");

        // Size-to-name entries; several sizes are put more than once, and the final put decides
        // the name returned.
        palNameByResolution.put("704*576", "D1");
        palNameByResolution.put("352*576", "2CIF");
        palNameByResolution.put("704*288", "HD1");
        palNameByResolution.put("352*288", "CIF");
        palNameByResolution.put("176*144", "QCIF");
        palNameByResolution.put("640*480", "VGA");
        palNameByResolution.put("320*240", "QVGA");
        palNameByResolution.put("480*480", "SVCD");
        palNameByResolution.put("160*128", "QQVGA");
        palNameByResolution.put("800*592", "SVGA");
        palNameByResolution.put("848*480", "480P");
        palNameByResolution.put("1024*768", "XVGA");
        palNameByResolution.put("1280*800", "WXGA");
        // 1280*960 is put three times (SXGA, 1.3M, HD960); HD960 comes last, so getResolutionName
        // returns "HD960" for 1280x960.
        palNameByResolution.put("1280*960", "SXGA");
        palNameByResolution.put("1600*1024", "WSXGA");
        palNameByResolution.put("1600*1200", "UXGA");
        palNameByResolution.put("1920*1200", "WUXGA");
        palNameByResolution.put("240*192", "LTF");
        palNameByResolution.put("1280*720", "720");
        palNameByResolution.put("1920*1080", "1080");
        palNameByResolution.put("1280*960", "1.3M");
        palNameByResolution.put("960*576", "960H");
        palNameByResolution.put("1280*960", "HD960");
        palNameByResolution.put("1280*1024", "HD1024");
        palNameByResolution.put("960*1080", "Half-1080P");
        palNameByResolution.put("1280*1440", "Half-4MP");
        palNameByResolution.put("1872*1408", "2.5M");
        palNameByResolution.put("1920*1536", "3MP");
        // Overwritten by the final put of 2560*1440, so that size names back to "4M", while the
        // name "4MP" still resolves to 2560*1440.
        palNameByResolution.put("2560*1440", "4MP");
        palNameByResolution.put("2688*1520", "4M");
        palNameByResolution.put("3072*1728", "5M");
        palNameByResolution.put("3840*2160", "8M");
        palNameByResolution.put("4000*3000", "12M");
        // Both 2560*1920 and 2592*1520 name back to "2592 * 1520", but that name resolves only to
        // 2592*1520.
        palNameByResolution.put("2560*1920", "2592 * 1520");
        palNameByResolution.put("2304*1296", "2304 * 1296");
        palNameByResolution.put("2048*1520", "2048 * 1520");
        palNameByResolution.put("1536*1536", "1536 * 1536");
        palNameByResolution.put("4096*2160", "4096 * 2160");
        palNameByResolution.put("2592*1944", "2592 * 1944");
        palNameByResolution.put("1792*980", "1792 * 980");
        palNameByResolution.put("3744*1408", "3744 * 1408");
        palNameByResolution.put("2048*1536", "3M");
        palNameByResolution.put("1216*1024", "1216 * 1024");
        palNameByResolution.put("1408*1024", "1408 * 1024");
        palNameByResolution.put("3296*2472", "3296 * 2472");
        palNameByResolution.put("2560*1600", "2560 * 1600");
        palNameByResolution.put("2592*1520", "2592 * 1520");
        palNameByResolution.put("2560*1440", "4M");

        // NTSC reverse entries use the NTSC heights, so 352*240 gives CIF while 352*288 has no
        // entry here.
        ntscNameByResolution.put("704*480", "D1");
        ntscNameByResolution.put("352*480", "2CIF");
        ntscNameByResolution.put("704*240", "HD1");
        ntscNameByResolution.put("352*240", "CIF");
        ntscNameByResolution.put("176*120", "QCIF");
        ntscNameByResolution.put("640*480", "VGA");
        ntscNameByResolution.put("320*240", "QVGA");
        ntscNameByResolution.put("480*480", "SVCD");
        ntscNameByResolution.put("160*128", "QQVGA");
        ntscNameByResolution.put("800*592", "SVGA");
        ntscNameByResolution.put("848*480", "480P");
        ntscNameByResolution.put("1024*768", "XVGA");
        ntscNameByResolution.put("1280*800", "WXGA");
        ntscNameByResolution.put("1280*960", "SXGA");
        ntscNameByResolution.put("1600*1024", "WSXGA");
        ntscNameByResolution.put("1600*1200", "UXGA");
        ntscNameByResolution.put("1920*1200", "WUXGA");
        ntscNameByResolution.put("240*192", "LTF");
        ntscNameByResolution.put("1280*720", "720");
        ntscNameByResolution.put("1920*1080", "1080");
        ntscNameByResolution.put("1280*960", "1.3M");
        ntscNameByResolution.put("960*480", "960H");
        ntscNameByResolution.put("1280*960", "HD960");
        ntscNameByResolution.put("1280*1024", "HD1024");
        ntscNameByResolution.put("960*1080", "Half-1080P");
        ntscNameByResolution.put("1280*1440", "Half-4MP");
        ntscNameByResolution.put("1872*1408", "2.5M");
        ntscNameByResolution.put("1920*1536", "3MP");
        ntscNameByResolution.put("2560*1440", "4MP");
        ntscNameByResolution.put("2688*1520", "4M");
        ntscNameByResolution.put("3072*1728", "5M");
        ntscNameByResolution.put("3840*2160", "8M");
        ntscNameByResolution.put("4000*3000", "12M");
        ntscNameByResolution.put("2560*1920", "2592 * 1520");
        ntscNameByResolution.put("2304*1296", "2304 * 1296");
        ntscNameByResolution.put("2048*1520", "2048 * 1520");
        ntscNameByResolution.put("1536*1536", "1536 * 1536");
        ntscNameByResolution.put("4096*2160", "4096 * 2160");
        ntscNameByResolution.put("2592*1944", "2592 * 1944");
        ntscNameByResolution.put("1792*980", "1792 * 980");
        ntscNameByResolution.put("3744*1408", "3744 * 1408");
        ntscNameByResolution.put("2048*1536", "3M");
        ntscNameByResolution.put("1216*1024", "1216 * 1024");
        ntscNameByResolution.put("1408*1024", "1408 * 1024");
        ntscNameByResolution.put("3296*2472", "3296 * 2472");
        ntscNameByResolution.put("2560*1600", "2560 * 1600");
        ntscNameByResolution.put("2592*1520", "2592 * 1520");
        ntscNameByResolution.put("2560*1440", "4M");

    }

    /**
     * Returns the size string for a resolution name under the given video mode. A null videoMode
     * or resName throws, because equals is called on each without a guard; an unknown name returns
     * null.
     */
    public static String getResolution(String videoMode, String resName) {
        // Accepts the P-suffixed aliases by rewriting them to the table keys: "720P" becomes "720"
        // and then yields 1280*720 in either mode.
        if (resName.equals("720P"))
            resName = "720";
        if (resName.equals("1080P"))
            resName = "1080";
        // Exact, case-sensitive match: "pal" or any other string selects the NTSC table.
        if (videoMode.equals("PAL"))
            return palResolutionByName.get(resName);
        else
            return ntscResolutionByName.get(resName);
    }

    /**
     * Builds the reverse key and returns the matching name, e.g. ("PAL", 352, 288) gives "352*288"
     * and then "CIF". An unknown size yields null from the map, while an exception such as a null
     * videoMode is printed and leaves the initial empty string.
     */
    public static String getResolutionName(String videoMode, int curWidth, int curHeight) {
        String result = "";
        try {
            // No spaces around '*', matching the reverse-map keys.
            String resolution = curWidth + "*" + curHeight;
            if (videoMode.equals("PAL"))
                result = palNameByResolution.get(resolution);
            else
                result = ntscNameByResolution.get(resolution);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * get valid bitrates range from apps bitrates
     */
    public static int[] getBitRateRange(int minBitRate, int maxBitRate) {
        // Starts as the static table itself; if slicing throws, this reference is returned, so the
        // caller then holds the shared array rather than a copy.
        int[] newBitRate = ResolutionMap.bitRates;
        try {

            int index = 0;
            int minIndex = 0;
            // If no entry is <= maxBitRate, this initial value stays, giving an exclusive end
            // bound of 31.
            int maxIndex = ResolutionMap.bitRates.length - 1;
            boolean bFound = false;
            for (index = 0; index < ResolutionMap.bitRates.length; index++) {
                // minIndex becomes the first entry at or above minBitRate, and bFound freezes it;
                // if minBitRate exceeds 22528, no entry qualifies and minIndex stays 0.
                if (!bFound && minBitRate <= ResolutionMap.bitRates[index]) {
                    minIndex = index;
                    bFound = true;
                }
                // Because the table is ascending, the last entry not above maxBitRate sets
                // maxIndex, which is one past that entry to serve as copyOfRange's exclusive end.
                if (maxBitRate >= ResolutionMap.bitRates[index]) {
                    maxIndex = index + 1;
                }
            }
            // Example: min 100 and max 500 give minIndex 5 (128) and maxIndex 13 (448 at index 12,
            // plus one), returning 128 through 448, eight values. With min 600 and max 500, from
            // 14 exceeds to 13, so copyOfRange throws IllegalArgumentException and the catch lets
            // the full table be returned.
            newBitRate = Arrays.copyOfRange(ResolutionMap.bitRates, minIndex, maxIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBitRate;

    }
}
