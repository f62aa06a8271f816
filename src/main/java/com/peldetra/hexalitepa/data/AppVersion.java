/*
 * Parses dotted version strings into three integers and compares them numerically, one component
 * at a time. parse builds an instance. compareVersion and isOlderThan both walk the arrays from
 * toIntArray, so major outranks minor, and minor outranks bug-fix.
 */
package com.peldetra.hexalitepa.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppVersion {
    public static class InvalidVersionException extends RuntimeException{}
    private int majorVersion;
    private int minorVersion;
    private int bugFixedVersion;

    /**
     * Only the leading major.minor.bug-fix numbers count, so "1.2.3-rc" parses as 1.2.3 and
     * "5.10.2" as 5.10.2. Input without such a prefix throws the unchecked InvalidVersionException.
     */
    public static AppVersion parse(String stringVersion){
        // The pattern is anchored at the start, so text with a leading letter such as "v1.2.3"
        // finds no prefix. The whole string then goes to isValid, which rejects it.
        Matcher prefix = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+").matcher(stringVersion);
        String version = prefix.find() ? prefix.group() : stringVersion;
        if(!isValid(version)){
            throw new InvalidVersionException();
        }
        String regex ="\\.";
        String[] versionArr = version.split(regex);
        AppVersion appVersion= new AppVersion();
        // Integer.parseInt throws NumberFormatException for a component beyond int range, such as
        // "1.99999999999.0".
        appVersion.majorVersion = Integer.parseInt(versionArr[0]);
        appVersion.minorVersion = Integer.parseInt(versionArr[1]);
        appVersion.bugFixedVersion = Integer.parseInt(versionArr[2]);
        return appVersion;
    }

    /**
     * Array position sets comparison priority: index 0 is major, 1 is minor and 2 is bug fix.
     */
    private int[] toIntArray(){
        return new int[]{majorVersion,minorVersion,bugFixedVersion};
    }

    public static boolean isValid(String versionString){
        String myRegex = "[0-9]{1,}.[0-9]{1,}.[0-9]{1,}";
        return Pattern.matches(myRegex, versionString);
    }

    /**
     * Returns NEWEST_VERSION when this version is higher, OLDER_VERSION when it is lower, and
     * CURRENT_VERSION when all three numbers match. The comparison is numeric: 1.2.3 against
     * 1.10.0 ties on major, then 2 < 10 gives OLDER_VERSION.
     */
    public VersionComparison compareVersion(AppVersion comparedVersion) {
        int[] thisVersion = this.toIntArray();
        int[] anotherVersion = comparedVersion.toIntArray();
        for(int i=0;i<thisVersion.length;i++){
            if(thisVersion[i]>anotherVersion[i]){
                return VersionComparison.NEWEST_VERSION;
            }
            if(thisVersion[i]<anotherVersion[i]){
                return VersionComparison.OLDER_VERSION;
            }
        }
        return VersionComparison.CURRENT_VERSION;
    }

    /**
     * True only when this version is strictly lower than the argument, and false for equal
     * versions. For example, 2.0.0 against 1.9.9 stops at index 0 with false.
     */
    public boolean isOlderThan(AppVersion olderVersion) {
        int[] thisVersion = this.toIntArray();
        int[] anotherVersion = olderVersion.toIntArray();
        for(int i=0;i<thisVersion.length;i++){
            if(thisVersion[i]>anotherVersion[i]){
                return false;
            }
            if(thisVersion[i]<anotherVersion[i]){
                return true;
            }
        }
        return false;
    }
}
