/*
 * Wraps native routines from the NdkTest library, which the static block loads when the class
 * initializes; a load failure is only printed, so later native calls throw UnsatisfiedLinkError.
 * encrypt and decrypt pass userId and userKey through to native code unchanged.
 */
package com.nornezo;

public class Nornezo {
    static {
        try {
            System.loadLibrary("NdkTest");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static String encrypt(String src, String userId, String userKey) {
        // NUL characters are stripped before getBytes, which encodes with the platform default
        // charset.
        src = src.replace("\0", "");
        return abc(src.getBytes(), userId, userKey);
    }

    public static String decrypt(String src, String userId, String userKey) {
        // Every space and newline is removed from the decoded text, so "a b\n" becomes "ab".
        return (new String(def(src, userId, userKey))).replace(" ", "").replace("\n", "");
    }

    /**
     * getSing - 获取签名.
     */
    public static String getSing() {
        return bbb();
    }

    /**
     * getCTest - 获取c测试字符串
     */
    public static String getCTest() {
        return ccc();
    }

    //JNI
    private static native String aaa(String str);

    private static native String abc(byte[] data, String userId, String userKey);

    private static native String bbb();

    public static String cTest() {
        return "cTest";
    }

    private static native String ccc();

    private static native byte[] def(String data, String userId, String userKey);

    private static native String ghi(String str);

    private static native String jkl(String str);
}
