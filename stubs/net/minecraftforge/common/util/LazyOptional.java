// Stand-in for Forge's lazy optional.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public final class LazyOptional<T> {
    private final T value;

    private LazyOptional(T value) {
        this.value = value;
    }

    /**
     * Takes the value rather than a supplier as Forge's does, so nothing is deferred.
     */
    public static <T> LazyOptional<T> of(T value) { return new LazyOptional<>(value); }
    public static <T> LazyOptional<T> empty() { return new LazyOptional<>(null); }

    public boolean isPresent() { return value != null; }
    public void ifPresent(Consumer<? super T> consumer) { if (value != null) consumer.accept(value); }
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) { return Optional.ofNullable(value).map(mapper); }
    public T orElse(T other) { return value != null ? value : other; }
    public Optional<T> resolve() { return Optional.ofNullable(value); }
}
