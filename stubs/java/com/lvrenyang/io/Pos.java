/*
 * Stand-in for lvrenyang's Pos (com.lvrenyang.io; not served by a registry): ESC/POS printer
 * commands over an IO. This app writes its own command bytes through the public IO field.
 */
package com.lvrenyang.io;

/**
 * Has none of the real Pos's print commands.
 */
public class Pos {

    /** The channel the commands go to; null until Set. */
    public IO IO;

    public void Set(IO io) {
        this.IO = io;
    }
}
