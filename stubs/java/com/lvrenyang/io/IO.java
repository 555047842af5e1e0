/*
 * Stand-in for lvrenyang's IO (com.lvrenyang.io; not served by a registry): the byte channel
 * to a printer that Pos writes through.
 */
package com.lvrenyang.io;

public abstract class IO {

    /**
     * Writes count bytes of buffer from offset on to the printer.
     *
     * @return the number of bytes written, or -1 when the channel is not open or writing failed
     */
    public abstract int Write(byte[] buffer, int offset, int count);
}
