/*
 * Gathers everything written into a text buffer, one char per write call; toString reads it and
 * clear empties it, all under one lock.
 */
package com.valdaren.galaxyin3d;

import java.io.OutputStream;

class StringOutputStream extends OutputStream {
    StringBuffer text = new StringBuffer();

    synchronized void clear() {
        text.setLength(0);
    }

    public synchronized void write(int i) {
        text.append((char)i);
    }

    public synchronized String toString() {
        return text.toString();
    }

}
