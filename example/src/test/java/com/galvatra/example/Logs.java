/*
 * Swaps System.err at construction for a stream that writes every byte both to an in-memory buffer
 * and to the previous standard error. text() then decodes everything captured since construction
 * as UTF-8, so an instance must exist before the output it should capture is written.
 */
package com.galvatra.example;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** Keeps what the mod logs (SLF4J's simple logger writes to standard error) while still printing it. */
final class Logs {
    private final ByteArrayOutputStream kept = new ByteArrayOutputStream();

    Logs() {
        PrintStream err = System.err;
        // Autoflush is on, so each println reaches the buffer at once.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                kept.write(b);
                err.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                kept.write(b, off, len);
                err.write(b, off, len);
            }
        }, true, StandardCharsets.UTF_8));
    }

    /**
     * Decodes the whole buffer on every call, including all earlier output.
     */
    String text() {
        return kept.toString(StandardCharsets.UTF_8);
    }
}
