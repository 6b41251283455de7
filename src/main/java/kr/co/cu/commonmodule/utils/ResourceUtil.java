/*
 * Looks up resources by name through reflection on the app's generated R classes, returning -1 or
 * a caller default when a lookup fails, and inflates layouts by id.
 */
package kr.co.cu.commonmodule.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 리소스 관련 유틸
 *
 */
public class ResourceUtil {
    public static int getResID(Context context, String type, String name) {
        Object resValue = getInvokeResID(context, type, name);
        // A null from reflection, meaning no such class or field, maps to -1; a found value is
        // unboxed to int.
        return resValue != null ? (int) resValue : -1;
    }

    public static String getResString(Context context, String name, String defaultValue) {
        int id = getResID(context, "string", name);
        return id == -1 ? defaultValue : context.getString(id);
    }

    public static Object getInvokeResID(Context context, String type, String fieldName) {
        // Builds the nested class name, for example the package name plus ".R$string", so only the
        // R class of the context's package is searched. Any exception, including a missing field,
        // is logged and yields null.
        String className = context.getPackageName() + ".R$" + type;
        Object resValue = null;

        try {
            Class<?> clazz = Class.forName(className);
            Object reflectionInstance = clazz.newInstance();
            Field field = clazz.getField(fieldName);
            resValue = field.get(reflectionInstance);

        } catch (Exception e) {
            LogUtil.e("ERROR", String.format(" >>>> type : %s, fieldName : %s 의 리소스가 존재하지 않습니다.", type, fieldName));
        }

        return resValue;
    }

    public static String getResName(Context context, int resID) {
        return context.getResources().getResourceEntryName(resID);
    }

    public static View getResView(Context context, int resID) {
        return getResView(context, resID, null);
    }

    public static View getResView(Context context, int resID, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater != null ? inflater.inflate(resID, parent) : null;
    }
}
