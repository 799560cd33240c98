package com.tencent.ibg.utils.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericUtil {

	/**
	 * The first type argument of the farthest generic ancestor, i.e. the listener type a request
	 * class's root (NetworkRequestBase) is parameterised with, whatever generic classes stand
	 * between. Null when no ancestor is generic with a class argument.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getGenericClass(Class<?> clazz) {
		Class<T> result = null;
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			Type superType = current.getGenericSuperclass();
			if (superType instanceof ParameterizedType) {
				Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
				if (argument instanceof Class) {
					result = (Class<T>) argument;
				}
			}
		}
		return result;
	}
}
