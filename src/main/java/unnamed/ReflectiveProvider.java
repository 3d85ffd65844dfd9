package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A simple generic object factory that instantiates a given class using the default constructor with
 * one optional argument in its constructor.
 *
 * @param <T> The type of the object to instantiate
 */
public class ReflectiveProvider<T> implements ObjectFactory<T> {
  public final Bitmap.Config config;
  public final Class<? extends T> type;

  /**
   * Creates a ReflectiveProvider for a class with a default (empty) constructor
   * @param type the class to be instantiated
   */
  public ReflectiveProvider(@NonNull Class<? extends T> type) {
    this(type, null);
  }

  /**
   * Creates a ReflectiveProvider for a class with a constructor taking one argument
   * @param type the class to be instantiated
   * @param config an argument for the class' constructor
   */
  public ReflectiveProvider(@NonNull Class<? extends T> type, Bitmap.Config config) {
    this.type = type;
    this.config = config;
  }

  /**
   * @see ObjectFactory
   */
  @NonNull
  @Override
  public T instantiate() throws IllegalAccessException, InstantiationException,
      NoSuchMethodException, InvocationTargetException
  {
    // Without a config, the class needs an accessible no-argument constructor.
    if (config == null) {
      return type.newInstance();
    }

    // With a config, the class must declare a public constructor taking exactly one Bitmap.Config,
    // or NoSuchMethodException is thrown. Exceptions thrown by that constructor arrive wrapped in
    // InvocationTargetException.
    Constructor<? extends T> constructor = type.getConstructor(Bitmap.Config.class);
    return constructor.newInstance(config);
  }
}
