/*
 * Maps an object's annotated fields to and from one named SharedPreferences file. The class-level
 * `SharePreferencesNameAnno` gives the file name. Each field's `KeyAnno` gives the key and the
 * stored type. `read` builds a new instance and fills it from the file. `write` copies an
 * instance's field values into the file and commits them in one step. Fields without a usable
 * annotation are skipped by both methods.
 */
package com.melraren.runningfish.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.melraren.runningfish.sharepreferecences.KeyAnno;
import com.melraren.runningfish.sharepreferecences.KeyAnno.ValueType;
import com.melraren.runningfish.sharepreferecences.SharePreferencesNameAnno;

import java.lang.reflect.Field;

/**
 * 通过注解把对象的字段读写到SharedPreferences中，面向的对象是键值对为基本数据的表示方式;
 * 类需用SharePreferencesNameAnno标明存储名称，
 * 注意每个进行动态读取的类都要用注解标明键值以及类型
 * */
public class SharePreferenceUtils<T> {
	private Context mContext;

	public SharePreferenceUtils(Context context) {
		this.mContext = context;
	}

	/** 
	 * 读取信息，然后把数据转存到obj中数据的处理也有规则，对于每个字段需要有注解标明其应该在本地对应的名称，名为key
	 * */
	public T read(Class<T> clazz) {
		// Null is returned when the class, its name annotation or the file name is missing, or
		// when the class cannot be made through its no-argument constructor.
		if (clazz == null)
			return null;
		SharePreferencesNameAnno shareNameAnno = clazz
				.getAnnotation(SharePreferencesNameAnno.class);
		if (shareNameAnno == null)
			return null;
		String shareName = shareNameAnno.value();
		if (TextUtils.isEmpty(shareName))
			return null;
		SharedPreferences sp = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		if (sp == null)
			return null;
		T t = null;
		try {
			t = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// `getDeclaredFields` covers only this class's own fields, so annotated fields in a
		// superclass are never read.
		Field[] declaredFields = clazz.getDeclaredFields();
		if (declaredFields != null) {
			for (Field f : declaredFields) {
				f.setAccessible(true);

				KeyAnno anno = f.getAnnotation(KeyAnno.class);
				if (anno == null)
					continue;
				String key = anno.key();
				if (TextUtils.isEmpty(key))
					continue;
				ValueType valueType = anno.valueType();
				if (valueType == null)
					continue;

				// Missing keys read as 0, 0L, 0f, "" or false; a stored entry cannot be told apart
				// from a missing one.
				Object value = null;
				if (valueType == ValueType.INT)
					value = sp.getInt(key, 0);
				else if (valueType == ValueType.LONG)
					value = sp.getLong(key, 0l);
				else if (valueType == ValueType.FLOAT)
					value = sp.getFloat(key, 0f);
				else if (valueType == ValueType.STRING)
					value = sp.getString(key, "");
				else if (valueType == ValueType.BOOLEAN)
					value = sp.getBoolean(key, false);
				if (value == null)
					continue;
				try {
					// If the field's type cannot take the value, for example a String field marked
					// INT, the exception is printed and the field keeps its constructor value.
					f.set(t, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return t;
	}

	public boolean write(T t) {
		// A null argument throws here, since its class is needed to find the file name.
		Class<T> clazz = (Class<T>) t.getClass();
		SharePreferencesNameAnno shareNameAnno = clazz
				.getAnnotation(SharePreferencesNameAnno.class);
		if (shareNameAnno == null) 
			return false;
		String shareName = shareNameAnno.value();
		if (TextUtils.isEmpty(shareName)) 
			return false;
		SharedPreferences sp = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		if (sp == null)
			return false;
		Editor editor = sp.edit();

		Field[] declaredFields = clazz.getDeclaredFields();
		// With no declared fields, true is returned without committing anything.
		if (declaredFields == null || declaredFields.length == 0)
			return true;
		for (Field f : declaredFields) {
			f.setAccessible(true);
			KeyAnno anno = f.getAnnotation(KeyAnno.class);
			if (anno == null)
				continue;
			String key = anno.key();
			if (TextUtils.isEmpty(key)) 
				continue;
			ValueType valueType = anno.valueType();
			if (valueType == null)
				continue;
			if (valueType == ValueType.INT) {
				try {
					// A typed getter throws when the field type does not fit the annotation; that
					// key is skipped and the other keys are still written.
					int value = f.getInt(t);
					editor.putInt(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (valueType == ValueType.LONG) {
				try {
					long value = f.getLong(t);
					editor.putLong(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (valueType == ValueType.FLOAT) {
				try {
					float value = f.getFloat(t);
					editor.putFloat(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (valueType == ValueType.STRING) {
				try {
					String value = (String) f.get(t);
					// A null String field is stored as a removal of the key, so a later `read`
					// returns "" for it.
					editor.putString(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (valueType == ValueType.BOOLEAN) {
				try {
					boolean value = f.getBoolean(t);
					editor.putBoolean(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// `commit` writes synchronously and its result is ignored, so true means the fields were
		// processed, not that the disk write succeeded.
		editor.commit();
		return true;
	}
}
