package cn.com.melnovia.utils;

import cn.com.melnovia.annotation.NowJson;
import cn.com.melnovia.annotation.OldJson;

import com.sellatro.baby.core.utils.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Beans to and from JSON by the key named in each field's annotation: @NowJson for the current
 * answers, @OldJson for data cached in the earlier format.
 */
public class BeanUtils {

	public static <T> T nowBean(Class<T> c, JSONObject jo) {
		return toBean(c, jo, NowJson.class);
	}

	public static <T> T oldBean(Class<T> c, JSONObject jo) {
		return toBean(c, jo, OldJson.class);
	}

	/**
	 * The @NowJson fields of bean (null ones left out), readable again with nowBean.
	 */
	public static JSONObject nowJson(Object bean) {
		return toJson(bean, NowJson.class);
	}

	/**
	 * A new c (null for a null jo) whose fields marked with anno are filled from the key it names,
	 * converted to the field's type: text, numbers and booleans (also from text, "1"/"0" too), a
	 * nested bean from an object, a List or array from an array, item by item. A key that is
	 * missing or null leaves the field as it is; a value that does not convert is logged and
	 * skipped.
	 */
	public static <T> T toBean(Class<T> c, JSONObject jo, Class<? extends Annotation> anno) {
		if (jo == null) {
			return null;
		}
		T bean;
		try {
			Constructor<T> con = c.getDeclaredConstructor();
			con.setAccessible(true);
			bean = con.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + c.getName(), e);
		}
		for (Field f : fields(c)) {
			String key = key(f, anno);
			if (key == null || jo.isNull(key)) {
				continue;
			}
			try {
				f.set(bean, toValue(f.getType(), f.getGenericType(), jo.get(key), anno));
			} catch (Exception e) {
				LogUtils.logThrowable(e);
			}
		}
		return bean;
	}

	/**
	 * The fields of bean marked with anno as a JSONObject: nested beans as objects, collections
	 * and arrays as arrays.
	 */
	public static JSONObject toJson(Object bean, Class<? extends Annotation> anno) {
		JSONObject jo = new JSONObject();
		if (bean == null) {
			return jo;
		}
		for (Field f : fields(bean.getClass())) {
			String key = key(f, anno);
			if (key == null) {
				continue;
			}
			try {
				Object value = toJsonValue(f.get(bean), anno);
				if (value != null) {
					jo.put(key, value);
				}
			} catch (Exception e) {
				LogUtils.logThrowable(e);
			}
		}
		return jo;
	}

	/**
	 * Instance fields of c and its superclasses, made accessible.
	 */
	private static ArrayList<Field> fields(Class<?> c) {
		ArrayList<Field> list = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/**
	 * The value() of the field's anno, or null if the field has none.
	 */
	private static String key(Field f, Class<? extends Annotation> anno) {
		Annotation a = f.getAnnotation(anno);
		if (a == null) {
			return null;
		}
		try {
			return (String) anno.getMethod("value").invoke(a);
		} catch (Exception e) {
			throw new IllegalArgumentException(anno.getName(), e);
		}
	}

	private static Object toValue(Class<?> type, Type generic, Object v, Class<? extends Annotation> anno)
			throws Exception {
		if (type == String.class) {
			return v.toString();
		}
		if (type == int.class || type == Integer.class) {
			return number(v).intValue();
		}
		if (type == long.class || type == Long.class) {
			return number(v).longValue();
		}
		if (type == double.class || type == Double.class) {
			return number(v).doubleValue();
		}
		if (type == float.class || type == Float.class) {
			return number(v).floatValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			if (v instanceof Boolean) {
				return v;
			}
			String s = v.toString().trim();
			return "true".equalsIgnoreCase(s) || (!"false".equalsIgnoreCase(s) && number(s).signum() != 0);
		}
		if (type.isInstance(v)) {
			return v;
		}
		if (type.isArray() || type.isAssignableFrom(ArrayList.class)) {
			JSONArray ja = v instanceof JSONArray ? (JSONArray) v : new JSONArray(v.toString());
			Class<?> item = type.isArray() ? type.getComponentType() : itemClass(generic);
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ja.length(); i++) {
				if (!ja.isNull(i)) {
					list.add(toValue(item, item, ja.get(i), anno));
				}
			}
			if (!type.isArray()) {
				return list;
			}
			Object array = Array.newInstance(item, list.size());
			for (int i = 0; i < list.size(); i++) {
				Array.set(array, i, list.get(i));
			}
			return array;
		}
		return toBean(type, v instanceof JSONObject ? (JSONObject) v : new JSONObject(v.toString()), anno);
	}

	private static BigDecimal number(Object v) {
		return new BigDecimal(v.toString().trim());
	}

	/**
	 * The element class of a List<X> field; Object when not given.
	 */
	private static Class<?> itemClass(Type generic) {
		if (generic instanceof ParameterizedType) {
			Type t = ((ParameterizedType) generic).getActualTypeArguments()[0];
			if (t instanceof Class) {
				return (Class<?>) t;
			}
		}
		return Object.class;
	}

	private static Object toJsonValue(Object v, Class<? extends Annotation> anno) throws Exception {
		if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
				|| v instanceof JSONObject || v instanceof JSONArray) {
			return v;
		}
		if (v instanceof Collection || v.getClass().isArray()) {
			Object[] items = v instanceof Collection ? ((Collection<?>) v).toArray() : null;
			int n = items != null ? items.length : Array.getLength(v);
			JSONArray ja = new JSONArray();
			for (int i = 0; i < n; i++) {
				Object item = toJsonValue(items != null ? items[i] : Array.get(v, i), anno);
				ja.put(item == null ? JSONObject.NULL : item);
			}
			return ja;
		}
		return toJson(v, anno);
	}
}
