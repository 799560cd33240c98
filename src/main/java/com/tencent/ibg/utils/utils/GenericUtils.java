package com.tencent.ibg.utils.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericUtils {

	/**
	 * The first type argument of the nearest generic superclass, e.g. FeedbackProtocolListener for
	 * a class extending ProtocolJsonBase<FeedbackProtocolListener>. Null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getSuperclassTypeArgument(Class<?> clazz) {
		for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			Type superType = current.getGenericSuperclass();
			if (superType instanceof ParameterizedType) {
				Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
				return argument instanceof Class ? (Class<T>) argument : null;
			}
		}
		return null;
	}
}
