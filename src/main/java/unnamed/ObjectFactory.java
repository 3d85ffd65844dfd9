package unnamed;

import java.lang.reflect.InvocationTargetException;

/** Makes a new object each call (ReflectiveProvider). */
public interface ObjectFactory<T> {
    T instantiate() throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException;
}
