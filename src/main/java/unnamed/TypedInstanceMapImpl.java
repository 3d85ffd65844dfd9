/*
 * Holds a read-only map from TypeToken keys to instances. It is built once through Builder and
 * read through getTyped, getInstance or the plain Map methods, which ForwardingMap sends to
 * delegate(). The put methods throw UnsupportedOperationException, and the backing ImmutableMap
 * rejects other changes, so new contents need a new build.
 */
package unnamed;

import com.google.common.annotations.Beta;
import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.reflect.TypeToken;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.google.errorprone.annotations.DoNotCall;

import java.util.Map;

/**
 * An immutable typed-key to instance map.
 *
 */
@Beta
public final class TypedInstanceMapImpl<B> extends ForwardingMap<TypeToken<? extends B>, B>
    implements TypedInstanceMap<B> {
  public final ImmutableMap<TypeToken<? extends B>, B> values;

  public TypedInstanceMapImpl(ImmutableMap<TypeToken<? extends B>, B> values) {
    this.values = values;
  }

  /**
   * Returns a new builder. The generated builder is equivalent to the builder created by the {@link
   * Builder} constructor.
   */
  public static <B> Builder<B> newBuilder() {
    return new Builder<>();
  }

  public static <B> TypedInstanceMapImpl<B> empty() {
    return new TypedInstanceMapImpl<>(ImmutableMap.of());
  }

  @Override
  public <T extends B> T getTyped(TypeToken<T> type) {
    return getInternal(type.E());
  }

  @Deprecated
  @CanIgnoreReturnValue
  @DoNotCall("Always throws UnsupportedOperationException")
  @Override
  public <T extends B> T putTyped(TypeToken<T> type, T value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T extends B> T getInstance(Class<T> type) {
    // Wraps the Class with TypeToken.of, so getInstance(String.class) finds an entry added by
    // putClassEntry(String.class, value). A missing key gives null.
    return getInternal(TypeToken.of(type));
  }

  @Deprecated
  @CanIgnoreReturnValue
  @DoNotCall("Always throws UnsupportedOperationException")
  @Override
  public B put(TypeToken<? extends B> key, B value) {
    throw new UnsupportedOperationException();
  }

  @SuppressWarnings("unchecked")
  public final <T extends B> T getInternal(TypeToken<T> type) {
    // Entries added through Builder pair each key for T with a value of T. A map passed straight
    // to the constructor gets no such check, and a mismatch would surface as a ClassCastException
    // at the caller.
    return (T) values.get(type);
  }

  @Deprecated
  @DoNotCall("Always throws UnsupportedOperationException")
  @Override
  public void putAll(Map<? extends TypeToken<? extends B>, ? extends B> map) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  @CanIgnoreReturnValue
  @DoNotCall("Always throws UnsupportedOperationException")
  @Override
  public <T extends B> T putInstance(Class<T> type, T value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Map<TypeToken<? extends B>, B> delegate() {
    // All inherited Map reads go to this immutable map.
    return values;
  }

  /**
   * Creates an instance of an immutable typed-key to instance map.
   *
   */
  @Beta
  public static final class Builder<B> {

    public final ImmutableMap.Builder<TypeToken<? extends B>, B> builderDelegate =
        ImmutableMap.builder();

    public Builder() {}

    public TypedInstanceMapImpl<B> build() {
      return new TypedInstanceMapImpl<>(builderDelegate.a());
    }

    @CanIgnoreReturnValue
    public <T extends B> Builder<B> putTypedEntry(TypeToken<T> type, T value) {
      builderDelegate.put(type.E(), value);
      return this;
    }

    @CanIgnoreReturnValue
    public <T extends B> Builder<B> putClassEntry(Class<T> type, T value) {
      // Keys from putClassEntry and putTypedEntry share one map, so a Class key and the TypeToken
      // for the same type address the same entry.
      builderDelegate.put(TypeToken.of(type), value);
      return this;
    }
  }
}
