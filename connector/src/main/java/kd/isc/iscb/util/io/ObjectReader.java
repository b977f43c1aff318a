package kd.isc.iscb.util.io;

import java.io.Closeable;

/**
 * Reads objects one after the other; {@link #read()} gives null after the last one.
 */
public interface ObjectReader<T> extends Closeable {

    T read();

    @Override
    void close();
}
