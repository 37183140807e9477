package com.melraren.runningfish.sharepreferecences;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注字段在SharedPreferences中的键名和值类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface KeyAnno {

	String key();

	ValueType valueType();

	enum ValueType {
		INT, LONG, FLOAT, STRING, BOOLEAN
	}
}
