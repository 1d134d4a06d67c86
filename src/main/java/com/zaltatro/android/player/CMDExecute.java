/*
 * Starts a process for the command and collects everything it prints, with standard error merged
 * into standard output, into one string.
 */
package com.zaltatro.android.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command in a working directory and returns what it writes to its standard output.
 */
public class CMDExecute {

    /**
     * Synchronized on the instance, so calls through one object run one process at a time; it
     * returns only after the output stream ends.
     */
    public synchronized String run(String[] command, String workDirectory) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command);
        if (workDirectory != null) {
            builder.directory(new File(workDirectory));
        }
        // With the streams merged there is only one stream to drain.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            // The process is destroyed once its output ends; its exit code is never read.
            process.destroy();
        }
        // Decoded with the platform default charset.
        return out.toString();
    }
}
