/*
 * Produces signature strings for comparison. One is read from an uninstalled APK file by driving
 * the hidden framework PackageParser through reflection; the other comes from an installed
 * package's PackageInfo. Each returns the first signature encoded with Signature.toCharsString, or
 * null when none is found. The APK path catches every reflection or parsing error and returns
 * null, and SignatureChecker compares the two strings for equality.
 */
package com.selvilix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SignatureUtils {
    /**
     * 通过反射来获取其它apk的签名信息
     *
     * @param path APK文件的绝对路径
     * @return APK文件的签名
     */
    public static String getApkSignature(String path) {
        String signature = null;
        try {
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");

            Class[] argTypes = {String.class};
            Object[] objs = {path};
            Object packageParser = null;

            // Above KitKat the parser is built with its no-argument constructor; on KitKat and
            // below the constructor takes the APK path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                packageParser = packageParserClass.newInstance();
            } else {
                Constructor constructor = packageParserClass.getConstructor(argTypes);
                packageParser = constructor.newInstance(objs);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults(); //这个是与显示有关的, 这里使用默认

            //解析apk
            Method packageParser_parsePackageMethod = null;
            Object packageObj = null;
            // parsePackage has a different parameter list on each side of KitKat, so the lookup
            // uses the matching argument types. setAccessible lets the call go ahead even if the
            // method is not public.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                objs = new Object[]{new File(path), PackageManager.GET_SIGNATURES};
                argTypes = new Class[]{File.class, int.class};
                packageParser_parsePackageMethod = packageParserClass.
                        getDeclaredMethod("parsePackage", argTypes);
                packageParser_parsePackageMethod.setAccessible(true);
                packageObj = packageParser_parsePackageMethod.invoke(packageParser, objs);
            } else {
                argTypes = new Class[]{File.class, String.class, DisplayMetrics.class, int.class};
                packageParser_parsePackageMethod = packageParserClass.
                        getDeclaredMethod("parsePackage", argTypes);
                packageParser_parsePackageMethod.setAccessible(true);
                objs = new Object[]{new File(path), path, metrics, PackageManager.GET_SIGNATURES};
                packageObj = packageParser_parsePackageMethod.invoke(packageParser, objs);
            }

            //获取签名
            Signature[] signatures;
            // From Android 9, collectCertificates is invoked as a static method with a null
            // receiver, and the signatures are read from mSigningDetails. Earlier releases call
            // the instance method with a flags int and read the mSignatures field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9起只读出签名者，apk的完整性由系统安装器校验
                packageParserClass.getDeclaredMethod("collectCertificates", packageObj.getClass(), boolean.class)
                        .invoke(null, packageObj, true);
                Object signingDetails = packageObj.getClass().getDeclaredField("mSigningDetails").get(packageObj);
                signatures = (Signature[]) signingDetails.getClass().getDeclaredField("signatures").get(signingDetails);
            } else {
                // getDeclaredMethod needs the exact runtime class of the parsed package object as
                // the parameter type.
                Method collectCertificates = packageParserClass.getDeclaredMethod(
                        "collectCertificates", new Class[]{packageObj.getClass(), int.class});
                collectCertificates.invoke(packageParser, new Object[]{packageObj, PackageManager.GET_SIGNATURES});
                Field mSignatures = packageObj.getClass().getDeclaredField("mSignatures");
                signatures = (Signature[]) mSignatures.get(packageObj);
            }
            // A null or empty signature array throws here and is caught, so the method returns
            // null.
            signature = signatures[0].toCharsString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * 获取已安装的app的签名
     *
     * @param context 上下文
     * @param packageName 包名
     * @return 签名
     */
    public static String getInstalledSignature(Context context, String packageName) {
        // Every installed package is loaded with its signatures and scanned for an exact name
        // match. Only the first signature is returned, and null when no package matches.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);

        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packageName)) {
                return packageInfo.signatures[0].toCharsString();
            }
        }

        return null;
    }
}
