package com.game.util.json;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

import com.game.util.json.anotation.JsonAlias;

/**
 * Reads a flat JSON object into a bean: each field is filled through its setter, from the key
 * its @JsonAlias names (or the field's own name), when the key is present.
 */
public class JsonUtil {

	public static <T> T parserJson(String json, Class<T> clazz) {
		try {
			JSONObject object = new JSONObject(json);
			T bean = clazz.getDeclaredConstructor().newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				JsonAlias alias = field.getAnnotation(JsonAlias.class);
				String key = alias != null ? alias.name() : field.getName();
				if (!object.has(key) || object.isNull(key)) {
					continue;
				}
				String name = field.getName();
				Method setter;
				try {
					setter = clazz.getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
							field.getType());
				} catch (NoSuchMethodException e) {
					continue;
				}
				setter.invoke(bean, object.getString(key));
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
