/*
 * Reflection helpers. One creates an instance through the no-argument constructor even when that
 * constructor is not public. One finds a method by name up the class chain. One lists the fields
 * declared on a class and all its superclasses, optionally only those carrying a given annotation.
 */
package cz.solmetro.amber.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils
{
	public static <T> T newInstance(final Class<T> type) throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException
	{
		final Constructor<T> typeConstructor = type.getDeclaredConstructor();

		// Making the constructor accessible lets private or protected no-argument constructors be
		// called; lookup and invocation failures reach the caller as the declared checked
		// exceptions.
		if (!typeConstructor.isAccessible())
		{
			typeConstructor.setAccessible(true);
		}

        return typeConstructor.newInstance();
	}

	public static Method getDeclaredMethod(final Class<?> type, final String name)
	{
        Class<?> currentType = type;
		type.getDeclaredMethods();
		do
		{
			Method[] methods = currentType.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++)
			{
				Method m = methods[i];
				// Matches by name alone, so for overloaded methods the result is whichever one
				// getDeclaredMethods lists first in the first class that has the name.
				if (m.getName().equals(name))
                {
                    return m;
                }
			}
			currentType = currentType.getSuperclass();
		} while (!currentType.equals(Object.class));

		throw new RuntimeException("Method not found in any super class.");
	}

	public static List<Field> getInheritedFields(Class<?> type)
	{
		return getInheritedFields(type, null);
	}

	public static List<Field> getInheritedFields(final Class<?> type, final Class<? extends Annotation> annotation)
	{
		final List<Field> result = new ArrayList<>();

        Class<?> i = type;
		// Walks up until getSuperclass returns null, so the subclass's fields come first and
		// Object is included. A null annotation keeps every field.
		while (i != null)
		{
			for (final Field field : i.getDeclaredFields())
			{
				if (annotation == null || field.isAnnotationPresent(annotation))
				{
					result.add(field);
				}
			}

			i = i.getSuperclass();
		}

		return result;
	}
}
